/*
 * Tests the launch through SplashScreenActivity. With a network, it downloads today's schedule for
 * the saved or default channel and starts MainActivity scrolled to the programme on now. Without a
 * network, or when no programmes come back, it shows a toast and starts nothing. An unknown saved
 * channel falls back to Channel 5.
 */
package fenrilix.appspot.com.sgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.entity.Programme;

public class StartTest extends AppTest {

    @Test
    public void startOpensTodayOfTheDefaultChannelAtTheProgrammeOnNow() throws Exception {
        // startSplash runs the splash screen until it finishes, and the recorded intent is the one
        // meant for MainActivity.
        Intent next = shadowOf(startSplash()).getNextStartedActivity();

        // Today in Singapore began at 16:00 UTC of the day before it.
        String day = LocalDate.now(ZoneOffset.ofHours(8)).minusDays(1).toString();
        // The first request must name channel 97098, the day before today at UTC+8, and hour 16.
        assertTrue(requests().get(0), requests().get(0).contains("channels=97098&date=" + day + "&hour=16"));
        assertEquals(Const.Channel.CHANNEL_5_WATCH_URL, next.getStringExtra("prefWatchUrl"));

        // MainActivity is built from that exact intent, as it would be when started from the
        // splash screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs only tasks that are already due, without advancing the clock.
        idle(0);
        assertEquals("Channel 5", main.getSupportActionBar().getTitle());
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_channel_5, drawer.getCheckedItem().getItemId());
        RecyclerView list = main.findViewById(R.id.progRecyclerView);
        // The list carried in the intent is the splash screen's download. The first visible row
        // must be its "On Now" entry.
        ArrayList<Programme> pList = (ArrayList<Programme>) next.getSerializableExtra("pList");
        int inView = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("On Now", pList.get(inView).getTime());
    }

    @Test
    public void startWithoutNetworkShowsTheLongMessageAndOpensNothing() throws Exception {
        setOnline(false);
        SplashScreenActivity splash = startSplash();
        assertEquals(Const.Message.NO_INTERNET_ERROR_MSG_LONG, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // While offline, the splash screen must not contact the schedule server.
        assertTrue(requests().isEmpty());
    }

    @Test
    public void startWithoutProgrammesShowsTheServerError() throws Exception {
        // The "/none/" path yields no programmes, which the splash screen reports with the server
        // error toast.
        Const.SCHEDULE_URL = Const.SCHEDULE_URL.replace("/api/", "/none/");
        SplashScreenActivity splash = startSplash();
        assertEquals(Const.Message.SERVER_ERROR_MSG, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startWithAnUnknownSavedChannelLoadsChannel5() throws Exception {
        // "Channel 9" is not a channel the app knows, so the name, the id and the request all fall
        // back to Channel 5.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefChannel", "Channel 9").commit();
        Intent next = shadowOf(startSplash()).getNextStartedActivity();
        assertEquals("Channel 5", next.getStringExtra("prefChannelName"));
        assertEquals(Const.Channel.CHANNEL_5_ID, next.getStringExtra("prefChannelId"));
        assertTrue(requests().get(0).contains("channels=97098&"));
    }
}
