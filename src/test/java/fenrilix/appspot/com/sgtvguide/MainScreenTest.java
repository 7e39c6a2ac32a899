/*
 * Checks MainActivity's screen: the text and buttons of the programme rows, switching channel from
 * the drawer and keeping that choice across recreation, hiding the day calendar while scrolling,
 * and the back key. Each test opens the activity with a list from day and reads rows through row,
 * which scrolls the list to a position before fetching its holder. Drawer tests call settle so the
 * slide animation finishes before the drawer's state is asserted.
 */
package fenrilix.appspot.com.sgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.entity.Programme;

public class MainScreenTest extends AppTest {

    /** Lets the drawer's slide finish: it moves a step each time the screen is drawn. */
    private static void settle(MainActivity main) {
        // Sixty frames of 16 ms give about one second of simulated time. Each frame draws the
        // decor view into a 1×1 bitmap so that the draw-driven slide advances.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    private static ProgRecyclerViewHolder row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.progRecyclerView);
        // The list may have scrolled to the programme on now, leaving this row off the screen.
        list.scrollToPosition(position);
        // One frame lets the layout pass run after the scroll; findViewHolderForAdapterPosition
        // returns null for a position that has not been laid out.
        idle(16);
        return (ProgRecyclerViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void rowsShowTimeTitlesEpisodeAndDescription() {
        ArrayList<Programme> pList = day(2);
        // Only the first row gets an English title, so the second row's English line is expected
        // to be GONE.
        pList.get(0).setEngTitle("Drama in English");
        MainActivity main = openMain(pList, 0);

        ProgRecyclerViewHolder first = row(main, 0);
        // The time "08:30 PM" is shown split over two lines, "On Now" is shown upper-cased, and
        // meta "pg" is upper-cased and joined to the episode with " | ".
        assertEquals("08:30\nPM", first.timeTextView.getText().toString());
        assertEquals("Drama", first.titleTextView.getText().toString());
        assertEquals("Drama in English", first.engTextView.getText().toString());
        assertEquals("EP12 | PG", first.subTextView.getText().toString());
        assertEquals("About Drama", first.descTextView.getText().toString());
        ProgRecyclerViewHolder second = row(main, 1);
        assertEquals("ON NOW", second.timeTextView.getText().toString());
        assertEquals(View.GONE, second.engTextView.getVisibility());
    }

    @Test
    public void watchNowOpensTheChannelsWatchUrl() {
        MainActivity main = openMain(day(2), 0);
        row(main, 0).watchNowButton.performClick();
        // Robolectric records the intent the activity tried to start instead of launching it, so
        // the test can inspect its action and data.
        Intent watch = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals(Const.Channel.CHANNEL_5_WATCH_URL, watch.getDataString());
    }

    @Test
    public void shareSendsTheChannelTitleAndTime() {
        MainActivity main = openMain(day(2), 0);
        row(main, 0).shareButton.performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The expected text combines the channel name from the opening intent with row 0's title
        // and time.
        assertEquals("Channel 5 (Drama) is showing on 08:30 PM", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerSwitchesChannelAndDownloadsItsSchedule() throws Exception {
        MainActivity main = openMain(day(2), 0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // With animation off, the drawer is open at once, before the menu item is picked.
        drawer.openDrawer(GravityCompat.START, false);
        idle(100);

        // Selects the menu item as a tap on it would, which runs the navigation listener.
        nav.getMenu().performIdentifierAction(R.id.nav_channel_u, 0);
        awaitDownload(main);
        // Waits for the drawer's closing slide to finish before isDrawerOpen is checked.
        settle(main);

        assertEquals("Channel U", main.getSupportActionBar().getTitle());
        assertEquals(R.id.nav_channel_u, nav.getCheckedItem().getItemId());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // get(0) is the first schedule request made during the test, and it must name channel
        // 97129.
        assertTrue(requests().get(0).contains("channels=97129&"));
        // The analytics call is observed through its "FirebaseAnalytics" log line, which must
        // start with the select_content event and carry the channel's id.
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("logEvent select_content") && event.contains("item_id=97129"));
        ProgRecyclerViewHolder first = row(main, 0);
        assertNotNull(first);
        // The local lineup supplies the Chinese title, shown as the main title, and the English
        // title, shown beneath it.
        assertEquals("综艺之夜", first.titleTextView.getText().toString());
        assertEquals("Variety Night", first.engTextView.getText().toString());
    }

    @Test
    public void drawerPickOutlivesRecreation() throws Exception {
        ActivityController<MainActivity> controller = startMain(day(2), 0);
        NavigationView nav = controller.get().findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_channel_u, 0);
        // Recreates right after the pick, without waiting for its download, and then waits for the
        // download in the new instance.
        idle(100);

        // recreate() destroys the activity and builds a new one from the saved state, as a
        // rotation would.
        MainActivity main = controller.recreate().get();
        awaitDownload(main);

        assertEquals("Channel U", main.getSupportActionBar().getTitle());
        // Looked up again because the previous view belonged to the destroyed instance.
        nav = main.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_channel_u, nav.getCheckedItem().getItemId());
        assertEquals("综艺之夜", row(main, 0).titleTextView.getText().toString());
    }

    @Test
    public void calendarHidesAfter200PxDownAndReturnsAfter200PxUp() {
        // Twelve rows make the list long enough to scroll 211 px each way.
        MainActivity main = openMain(day(12), 0);
        RecyclerView list = main.findViewById(R.id.progRecyclerView);
        View calendar = main.findViewById(R.id.calRecyclerView);

        list.scrollBy(0, 150);
        // After 150 + 60 = 210 px the distance is past 200, yet the calendar only hides on the
        // next scroll event, even one of just 1 px. The same holds on the way back up.
        list.scrollBy(0, 60);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        list.scrollBy(0, 1);
        assertEquals(View.GONE, calendar.getVisibility());

        list.scrollBy(0, -150);
        list.scrollBy(0, -60);
        assertEquals(View.GONE, calendar.getVisibility());
        list.scrollBy(0, -1);
        assertEquals(View.VISIBLE, calendar.getVisibility());
    }

    @Test
    public void backClosesTheOpenDrawerFirst() {
        MainActivity main = openMain(day(2), 0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle(100);

        // The first back press only closes the drawer; the second press, with no drawer open,
        // finishes the activity.
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
