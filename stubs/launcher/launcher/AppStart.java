/*
 * Stand-in for the device's launcher: Robolectric is the app's host here. It does the host's part
 * of a start and no more: points the app at the schedule server, gives the device an active Wi-Fi
 * network, starts SplashScreenActivity as the launcher would, follows the intent that it starts
 * into MainActivity, prints what the screen shows and saves it as target/main-screen.png.
 * stubs/start.sh runs it; the normal test run does not.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import fenrilix.appspot.com.sgtvguide.CalRecyclerViewHolder;
import fenrilix.appspot.com.sgtvguide.MainActivity;
import fenrilix.appspot.com.sgtvguide.ProgRecyclerViewHolder;
import fenrilix.appspot.com.sgtvguide.R;
import fenrilix.appspot.com.sgtvguide.SplashScreenActivity;
import fenrilix.appspot.com.sgtvguide.commons.Const;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Const.SCHEDULE_URL = System.getProperty("schedule.url");
        connectWifi();
        String channel = System.getProperty("channel", "");
        if (!channel.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("prefChannel", channel).commit();
        }

        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        runUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(main);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    /** Gives the device an active Wi-Fi network. */
    public static void connectWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    /** Runs the main looper while background work goes on, until done says so (15 s at most). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static void print(MainActivity main) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + drawer.getCheckedItem().getTitle() + " checked");

        RecyclerView calendar = main.findViewById(R.id.calRecyclerView);
        StringBuilder cells = new StringBuilder("Calendar:");
        for (int i = 0; i < calendar.getAdapter().getItemCount(); i++) {
            CalRecyclerViewHolder cell = (CalRecyclerViewHolder) bind(calendar, i);
            cells.append(cell.itemView.isSelected() ? " [" : "  ")
                    .append(cell.dayTextView.getText()).append(' ')
                    .append(cell.dateTextView.getText().toString().replace('\n', ' '))
                    .append(cell.itemView.isSelected() ? "]" : "");
        }
        System.out.println(cells);

        RecyclerView list = main.findViewById(R.id.progRecyclerView);
        int inView = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ProgRecyclerViewHolder row = (ProgRecyclerViewHolder) bind(list, i);
            System.out.println((i == inView ? "> " : "  ")
                    + row.timeTextView.getText().toString().replace('\n', ' ') + " | "
                    + row.titleTextView.getText() + shown(row.engTextView) + " | "
                    + row.subTextView.getText() + " | " + row.descTextView.getText());
        }
        TextView empty = main.findViewById(R.id.emptyTextView);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(empty.getText());
        }
    }

    private static RecyclerView.ViewHolder bind(RecyclerView view, int position) {
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, 0);
        view.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    private static String shown(TextView view) {
        return view.getVisibility() == View.VISIBLE ? " / " + view.getText() : "";
    }
}
