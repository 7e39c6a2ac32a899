/*
 * Shows one channel's programme list under a horizontal strip of dates, and reloads the list when
 * a date is tapped or the list is pulled to refresh. Arguments from newInstance supply the channel
 * and, optionally, a preloaded list; onCreate reads them, onCreateView binds the views, and
 * onActivityCreated wires the adapters and listeners, then downloads at once if the list is empty.
 * Each download runs in a downloadData task that fetches off the UI thread, refills the shared
 * pList on the UI thread, and then scrolls to the programme showing now. Only the latest task is
 * kept; starting another or detaching cancels it.
 */
package fenrilix.appspot.com.sgtvguide;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import fenrilix.appspot.com.sgtvguide.adapter.CalRecyclerViewAdapter;
import fenrilix.appspot.com.sgtvguide.adapter.ProgRecyclerViewAdapter;
import fenrilix.appspot.com.sgtvguide.commons.ClickListener;
import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.commons.util.DateTimeUtil;
import fenrilix.appspot.com.sgtvguide.commons.util.InternetConnectionUtil;
import fenrilix.appspot.com.sgtvguide.entity.Channel;
import fenrilix.appspot.com.sgtvguide.entity.Programme;

public class ProgFragment extends Fragment {

    /**
     * Downloads clear and refill this same list object rather than assigning a new one, then call
     * notifyDataSetChanged on the adapter it was passed to.
     */
    private ArrayList<Programme> pList; //prog
    private String channelName, channelId, watchUrl; //Extra info
    private int selectedIndex; //Extra info

    /**
     * Pixels of scroll in one direction needed to hide or show the calendar; it is also the start
     * offset of the refresh spinner.
     */
    private static final float MINIMUM = 200f; //Hide or show calendar

    /**
     * Scroll summed in the direction that would toggle the calendar; reset to 0 at each toggle.
     */
    private int scrollDist = 0; //Hide or show calendar

    /**
     * True while the calendar strip is shown; decides which scroll direction is summed.
     */
    private boolean isVisible = true; //Hide or show calendar

    /**
     * Number of dates in the strip: index 0 is selectedDate at creation, index 13 is that day plus
     * 13.
     */
    private static final int NUM_DAYS = 14; //Num days to generate

    /**
     * Turns a Date into year-month-day digits for the schedule request built in doInBackground.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); //For search for programme

    /**
     * Day whose schedule is loaded. It starts at the current UTC midnight in onCreate and is
     * replaced by the Date tag of a tapped calendar cell.
     */
    private Date selectedDate;

    /**
     * The last started download, kept so it can be cancelled before a new one starts or when the
     * fragment detaches.
     */
    private AsyncTask downloadTask; //Background download task

    private OnFragmentInteractionListener mListener;

    private SwipeRefreshLayout progSwipeRefreshLayout;

    private RecyclerView progRView;
    private LinearLayoutManager progLLManager;
    private ProgRecyclerViewAdapter progAdapter;

    private RecyclerView calRView;
    private LinearLayoutManager calLLManager;
    private CalRecyclerViewAdapter calAdapter;

    private TextView emptyTextView;

    private Context mContext;
    private Activity mActivity;

    public ProgFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a fragment that opens with a list already loaded, scrolled to selectedIndex; a null
     * or empty pList makes it download instead. Keys here must match those read in onCreate.
     */
    public static ProgFragment newInstance(ArrayList<Programme> pList, String channelName, String channelId, int selectedIndex, String watchUrl) {
        ProgFragment fragment = new ProgFragment();
        Bundle args = new Bundle();
        args.putSerializable("pList", pList);
        args.putString("channelName", channelName);
        args.putString("channelId", channelId);
        args.putInt("selectedIndex", selectedIndex);
        args.putString("watchUrl", watchUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment with no list, so onActivityCreated downloads at once and selectedIndex
     * reads as its default 0.
     */
    public static ProgFragment newInstance(String channelName, String channelId, String watchUrl) {
        ProgFragment fragment = new ProgFragment();
        Bundle args = new Bundle();
        args.putString("channelName", channelName);
        args.putString("channelId", channelId);
        args.putString("watchUrl", watchUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both factories always set arguments, so in practice every field below is filled before
        // the view is built.
        if (getArguments() != null) {
            pList = (ArrayList<Programme>) getArguments().getSerializable("pList");
            if (pList == null) {
                pList = new ArrayList<>();
            }
            channelName = getArguments().getString("channelName");
            channelId = getArguments().getString("channelId");
            selectedIndex = getArguments().getInt("selectedIndex", 0);
            watchUrl = getArguments().getString("watchUrl");
            // Start of the current day (UTC)
            long now = new Date().getTime();
            // Subtracting the remainder drops the time of day: with now = 2 * DAY_MILLIS + 5000,
            // now % DAY_MILLIS is 5000 and selectedDate becomes 2 * DAY_MILLIS.
            selectedDate = new Date(now - (now % DateTimeUtil.DAY_MILLIS));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_prog, container, false);
        // These views are first used in onActivityCreated, which the framework calls after
        // onCreateView.
        progSwipeRefreshLayout = v.findViewById(R.id.progSwipeRefreshLayout);
        progRView = v.findViewById(R.id.progRecyclerView);
        calRView = v.findViewById(R.id.calRecyclerView);
        emptyTextView = v.findViewById(R.id.emptyTextView);
        return v;
    }

    /**
     * Slides the calendar back to its laid-out position, slowing as it arrives.
     */
    public void show() {
        //Show calendar
        calRView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    /**
     * Slides the calendar up by its full height, so it ends just above its laid-out place.
     */
    public void hide() {
        //Hide calendar
        calRView.animate().translationY(-calRView.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    /**
     * Appends NUM_DAYS consecutive days from selectedDate, so it runs before any tap changes
     * selectedDate; with 14 the offsets run from 0 to 13.
     */
    private void initializeCalDates(ArrayList<Date> calList) {
        for (int i = 0; i < NUM_DAYS; i++) {
            calList.add(DateTimeUtil.addDays(selectedDate, i));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final ArrayList<Date> dateList = new ArrayList<>();
        initializeCalDates(dateList);

        // With scaling off, the spinner starts 200 pixels down and ends 320 pixels down.
        progSwipeRefreshLayout.setProgressViewOffset(false,
                (int) MINIMUM,
                (int) (MINIMUM + 120));

        //Shows the positions of the programs.
        progLLManager = new LinearLayoutManager(mActivity); //mActivity
        progRView.setLayoutManager(progLLManager);

        //Adapter for program
        progAdapter = new ProgRecyclerViewAdapter(mActivity, pList, channelName);
        progRView.setAdapter(progAdapter);

        // Only scroll in the toggling direction is added, so a reverse scroll leaves the sum
        // alone, and the check comes before the add. Example while shown: dy 120 gives 120, dy 90
        // gives 210, and the next callback sees 210 > 200 and hides the calendar.
        progRView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //Show or hide calendar based on scrolling
                if (isVisible && scrollDist > MINIMUM) {
                    hide();
                    calRView.setVisibility(View.GONE);
                    scrollDist = 0;
                    isVisible = false;
                } else if (!isVisible && scrollDist < -MINIMUM) {
                    show();
                    scrollDist = 0;
                    isVisible = true;
                    calRView.setVisibility(View.VISIBLE);
                }
                if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
                    scrollDist += dy;
                }
            }
        });

        //Shows the positions of the calendar.
        calLLManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false); //mActivity
        calLLManager.scrollToPositionWithOffset(0, 0);
        calRView.setLayoutManager(calLLManager);
        calAdapter = new CalRecyclerViewAdapter(mActivity, dateList);
        calRView.setItemAnimator(new DefaultItemAnimator());
        calRView.hasFixedSize();
        calRView.setAdapter(calAdapter);
        // A tap reads the Date that the calendar adapter stored as the tag of the cell's
        // dateTextView, which the cast requires, and reloads the list for that day.
        calRView.addOnItemTouchListener(new RecyclerTouchListener(mActivity.getApplicationContext(), calRView,
                new ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        TextView dateTextView = view.findViewById(R.id.dateTextView);
                        selectedDate = (Date) dateTextView.getTag();
                        executeDownloadTask();
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        //Do Nothing
                    }
                }));

        // A preloaded list is shown as it came, scrolled to selectedIndex; an empty one triggers
        // the first download.
        if (pList.size() == 0) {
            executeDownloadTask();
        } else {
            progLLManager.scrollToPosition(selectedIndex);
        }

        // Pull to refresh downloads selectedDate's schedule again through the same path as a date
        // tap.
        progSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeDownloadTask();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Kept because each download task takes mActivity and mContext from here when created.
        mActivity = getActivity();
    }

    /**
     * Clears the context references and cancels any unfinished download once the fragment leaves
     * its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mContext = null;
        mActivity = null;
        killDownloadTaskIfRunning();
    }

    /**
     * Cancels any earlier task before starting a new one, so only the latest request is kept;
     * AsyncTask.execute must be called on the UI thread, where every caller here runs.
     */
    private void executeDownloadTask() {
        killDownloadTaskIfRunning();
        downloadTask = new downloadData().execute();
    }

    private void killDownloadTaskIfRunning() {
        // A finished task is left alone; a pending or running one is cancelled with interruption,
        // which makes isCancelled return true and leads to onCancelled instead of onPostExecute.
        if (downloadTask != null && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            downloadTask.cancel(true); //Force stop the Task
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Download Data in the Background
     */
    private class downloadData extends AsyncTask<Void, Void, Void> {

        // The task's own references, taken when it is created: onDetach nulls the fragment's while
        // doInBackground or a runnable it posted may still run.
        private final Context mContext = ProgFragment.this.mContext;
        private final Activity mActivity = ProgFragment.this.mActivity;

        @Override
        protected Void doInBackground(Void... params) {
            // Without connectivity nothing is fetched; a Snackbar with RETRY is posted to the UI
            // thread instead and pList keeps its old contents.
            if (InternetConnectionUtil.isInternetAccessible(mContext)) {
                // The request uses the day before selectedDate: for today's midnight, previousDay
                // is yesterday in year-month-day form.
                String previousDay = DATE_FORMATTER.format(DateTimeUtil.addDays(selectedDate, -1));
                // The result goes into a new local list, so the shared pList is untouched until
                // the posted runnable swaps its contents.
                final ArrayList<Programme> pList = Programme.getProgramme(new Channel(channelId, channelName, previousDay).getUrl(), channelName, watchUrl);
                // A task cancelled during the fetch skips the update.
                if (!isCancelled()) {
                    // Update RecyclerView items on UI thread
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The swap runs on the UI thread so the list and the adapter change on
                            // the same thread as RecyclerView layout.
                            ProgFragment.this.pList.clear();
                            ProgFragment.this.pList.addAll(pList);
                            progAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Tell the user that the app needs Internet access
                        Snackbar.make(mActivity.findViewById(android.R.id.content),
                                Const.Message.NO_INTERNET_ERROR_MSG_SHORT,
                                Snackbar.LENGTH_LONG).setAction(
                                "RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry goes through executeDownloadTask, so any task
                                        // still unfinished is cancelled first.
                                        executeDownloadTask();
                                    }
                                }).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch: the spinner shows and any earlier empty
            // message is hidden.
            progSwipeRefreshLayout.setRefreshing(true);
            emptyTextView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progSwipeRefreshLayout.setRefreshing(false);
            // Scrolls to the first programme whose time Programme.isShowingNow accepts, or to the
            // top when none does; an empty list shows emptyTextView instead.
            if (pList.size() > 0) {
                boolean isShowingNowExists = false;
                for (int i = 0; i < pList.size(); i++) {
                    if (Programme.isShowingNow(pList.get(i).getTime())) {
                        progLLManager.scrollToPosition(i);
                        isShowingNowExists = true;
                        break;
                    }
                }
                if (!isShowingNowExists) {
                    progLLManager.scrollToPosition(0);
                }
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task only stops the spinner; the list and empty message stay as they
            // were.
            progSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
