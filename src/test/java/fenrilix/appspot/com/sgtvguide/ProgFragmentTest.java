/*
 * Drives the day calendar and programme list inside MainActivity. The tests tap calendar days with
 * real touch events, trigger pull-to-refresh, go offline to get the snackbar and its retry, and
 * tear the activity down while a background download finishes. Results are checked through
 * requests() and through the list adapter's count of rows served by the local lineup.
 */
package fenrilix.appspot.com.sgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.commons.util.DateTimeUtil;

public class ProgFragmentTest extends AppTest {

    /**
     * Set by each test before tapDay, touchDay or selected read views from it.
     */
    private MainActivity main;

    /** Taps a calendar cell as a finger would. */
    private View tapDay(int position) throws InterruptedException {
        View cell = touchDay(position);
        awaitDownload(main);
        return cell;
    }

    /**
     * Sends a down event and an up event at the cell's centre with the same timestamp, which is
     * quick enough to count as a tap rather than a long press. Unlike tapDay, it does not wait for
     * any download to finish.
     */
    private View touchDay(int position) {
        RecyclerView calendar = main.findViewById(R.id.calRecyclerView);
        View cell = calendar.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The events are dispatched to the calendar RecyclerView itself, so any item touch
        // listener on it sees them just as it would a finger.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return cell;
    }

    private boolean selected(int position) {
        RecyclerView calendar = main.findViewById(R.id.calRecyclerView);
        // Expects the cell to be laid out; for a position that is not, findViewByPosition gives
        // null and this throws.
        return calendar.getLayoutManager().findViewByPosition(position).isSelected();
    }

    @Test
    public void tappedDayIsHighlightedAndLoadedFromTheTop() throws Exception {
        // selectedIndex 8 starts the list scrolled down, so after a tap the test can see it return
        // to position 0.
        main = openMain(day(12), 8);
        RecyclerView calendar = main.findViewById(R.id.calRecyclerView);
        TextView firstDate = calendar.getLayoutManager().findViewByPosition(0).findViewById(R.id.dateTextView);
        // The expected text is today's date as day, newline and upper-cased month, formatted in
        // the device's default time zone.
        String today = new SimpleDateFormat("dd\nMMM", Locale.ENGLISH).format(new Date()).toUpperCase();
        assertEquals(today, firstDate.getText().toString());
        assertEquals(14, calendar.getAdapter().getItemCount());
        assertTrue(selected(0));

        View cell = tapDay(2);

        assertTrue(selected(2));
        assertFalse(selected(0));
        Date day = (Date) cell.findViewById(R.id.dateTextView).getTag();
        // The request's date is the day before the tapped one because a Singapore day begins at
        // 16:00 UTC on the previous date.
        String dayBefore = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(day.getTime() - DateTimeUtil.DAY_MILLIS));
        assertTrue(requests().get(0), requests().get(0).contains("&date=" + dayBefore + "&"));
        RecyclerView list = main.findViewById(R.id.progRecyclerView);
        // Six rows is what the local lineup returns for this request, which also shows the opening
        // list of 12 rows was replaced.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void dayWithoutProgrammesShowsTheEmptyText() throws Exception {
        main = openMain(day(2), 0);
        // Points the app at a path that the local server answers with no programmes.
        Const.SCHEDULE_URL = Const.SCHEDULE_URL.replace("/api/", "/none/");
        tapDay(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void pullToRefreshDownloadsTheDayAgainAndStopsTheSpinner() throws Exception {
        main = openMain(day(2), 0);
        SwipeRefreshLayout refresh = main.findViewById(R.id.progSwipeRefreshLayout);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener. Reading it
        // by reflection lets the test trigger a refresh without simulating the drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);

        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        awaitDownload(main);

        // Exactly one request is expected, and it is the refresh: openMain passes its list in the
        // intent, so opening the activity downloads nothing.
        assertEquals(1, requests().size());
        assertFalse(refresh.isRefreshing());
        RecyclerView list = main.findViewById(R.id.progRecyclerView);
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineListOffersRetryThatDownloadsAgain() throws Exception {
        main = openMain(day(2), 0);
        setOnline(false);
        tapDay(1);
        // These are the design library's own ids for a Snackbar's message and action views.
        TextView message = main.findViewById(android.support.design.R.id.snackbar_text);
        TextView retry = main.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Unable to connect to the Internet.", message.getText().toString());
        assertEquals("RETRY", retry.getText().toString());
        // While offline, the tap must not reach the server at all.
        assertTrue(requests().isEmpty());

        setOnline(true);
        retry.performClick();
        awaitDownload(main);
        assertEquals(1, requests().size());
    }

    @Test
    public void leavingWhileAnOfflineDownloadEndsDoesNotCrash() {
        // AsyncTask background work is routed to this executor and held there until runAll. That
        // lets the test end the download's background part before the activity is destroyed, while
        // its result still waits on the main looper.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainActivity> controller = startMain(day(2), 0);
        main = controller.get();
        setOnline(false);
        touchDay(1);
        background.runAll();

        // Destroys the activity before idle delivers the download's result. The test passes if
        // nothing throws.
        controller.pause().stop().destroy();
        idle(100);
    }
}
