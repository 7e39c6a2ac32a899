/*
 * Base class for the Robolectric app tests. It starts one local HTTP schedule server per test
 * class from the lineup file, and before each test it points Const.SCHEDULE_URL at that server and
 * connects Wi-Fi. Subclasses build programme lists with programme and day, then launch the app
 * either through the splash screen or straight into MainActivity. They drive the main looper with
 * idle or AppStart.runUntil, toggle the network with setOnline, and read the schedule addresses
 * the app asked for from the "Programme" log tag.
 */
package fenrilix.appspot.com.sgtvguide;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.entity.Programme;
import launcher.AppStart;
import schedule.ScheduleServer;

/**
 * Runs the app against the schedule stand-in of stubs/ on 127.0.0.1, on an active Wi-Fi network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is why the real port is read back from
        // getAddress() before each test.
        server = ScheduleServer.start(0, Path.of("stubs/server/schedule/lineup.tsv"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAtServer() {
        // SCHEDULE_URL is a mutable static, and some tests rewrite it (for example "/api/" to
        // "/none/"), so it is rebuilt before every test.
        Const.SCHEDULE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + ScheduleServer.PATH;
        AppStart.connectWifi();
    }

    static void setOnline(boolean online) {
        // Robolectric's connectivity shadow marks the default network active or inactive, and the
        // offline tests use this to simulate having no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setDefaultNetworkActive(online);
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task that falls due
        // within that time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the app until the list's download ends and its refresh spinner stops. */
    static void awaitDownload(MainActivity main) throws InterruptedException {
        SwipeRefreshLayout refresh = main.findViewById(R.id.progSwipeRefreshLayout);
        AppStart.runUntil(() -> !refresh.isRefreshing());
    }

    /** The schedule addresses that Programme.getProgramme has asked, oldest first. */
    static List<String> requests() {
        List<String> urls = new ArrayList<>();
        // Each log message under the tag is taken as a whole address, so any other message logged
        // under "Programme" would also appear in the list.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Programme")) {
            urls.add(item.msg);
        }
        return urls;
    }

    static Programme programme(String time, String title) {
        Programme p = new Programme();
        p.setTime(time);
        p.setTitle(title);
        // The episode, meta and description are fixed so that row tests can expect "EP12 | PG" and
        // "About <title>".
        p.setEpisode("EP12");
        p.setMeta("pg");
        p.setDesc("About " + title);
        p.setPlayUrl(Const.Channel.CHANNEL_5_WATCH_URL);
        return p;
    }

    /** A day of this many programmes (two at least): one at 08:30 PM, then one on now. */
    static ArrayList<Programme> day(int rows) {
        // For example, day(2) gives Drama at 08:30 PM followed by News on now, and day(12) adds
        // Show 2 to Show 11 at 11:00 AM, making 12 rows. Any count below 2 still yields two rows.
        ArrayList<Programme> pList = new ArrayList<>();
        pList.add(programme("08:30 PM", "Drama"));
        pList.add(programme("On Now", "News"));
        for (int i = 2; i < rows; i++) {
            pList.add(programme("11:00 AM", "Show " + i));
        }
        return pList;
    }

    /** Starts the app as the launcher does and runs it until the splash screen closes. */
    static SplashScreenActivity startSplash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AppStart.runUntil(splash::isFinishing);
        // Fails the test if the splash screen is still open when runUntil returns.
        assertTrue(splash.isFinishing());
        return splash;
    }

    /** Opens MainActivity with the intent that SplashScreenActivity starts it with. */
    static MainActivity openMain(ArrayList<Programme> pList, int selectedIndex) {
        return startMain(pList, selectedIndex).get();
    }

    /**
     * Returns the controller rather than the activity so that tests can recreate it or run it
     * through pause, stop and destroy.
     */
    static ActivityController<MainActivity> startMain(ArrayList<Programme> pList, int selectedIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("selectedIndex", selectedIndex)
                .putExtra("pList", pList)
                .putExtra("prefChannelName", Const.Channel.CHANNEL_5_NAME)
                .putExtra("prefChannelId", Const.Channel.CHANNEL_5_ID)
                .putExtra("prefWatchUrl", Const.Channel.CHANNEL_5_WATCH_URL);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Gives work the activity posted during setup, such as scrolling the list, time to run
        // before the test inspects any views.
        idle(100);
        return main;
    }
}
