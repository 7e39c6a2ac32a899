/*
 * Runs once at launch to load the TV schedule for the user's preferred channel before the main
 * screen opens. It starts a background task that checks for Internet access, reads the saved
 * channel name, resolves it to a channel id and watch URL, and fetches that channel's programme
 * list into pList. The fields written on the background thread are read back in onPostExecute on
 * the UI thread. That step either shows an error toast or hands everything to MainActivity as
 * extras. The activity finishes in every outcome.
 */
package fenrilix.appspot.com.sgtvguide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;

import fenrilix.appspot.com.sgtvguide.commons.Const;
import fenrilix.appspot.com.sgtvguide.commons.util.DateTimeUtil;
import fenrilix.appspot.com.sgtvguide.commons.util.InternetConnectionUtil;
import fenrilix.appspot.com.sgtvguide.entity.Channel;
import fenrilix.appspot.com.sgtvguide.entity.Programme;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Kept so the inner task and the Runnable can use this activity as a Context.
     */
    private Activity activity;

    private String prefChannelName;
    private String prefChannelId;
    private String prefWatchUrl;

    /**
     * Starts empty so onPostExecute can call size() on it. On success it is replaced by the
     * fetched list.
     */
    private ArrayList<Programme> pList;
    private boolean hasError;
    private String errorMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        activity = this;

        pList = new ArrayList<>();

        // AsyncTask keeps the connectivity check and the network fetch off the UI thread. Results
        // come back through onPostExecute.
        new preFetchData().execute();
    }

    /**
     * Gives the position of the first programme that Programme.isShowingNow reports as airing, so
     * MainActivity can open at it. It returns 0 when none matches. For example, in a three-item
     * list where none is airing, the first row is chosen. It is only called after pList is known
     * to be non-empty, so 0 is always a valid index.
     */
    private int getNowShowingIndex() {
        for (int i=0;i<pList.size();i++) {
            Programme p = pList.get(i);
            if (Programme.isShowingNow(p.getTime())) {
                return i;
            }
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    private String getUserChannelPreference() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(activity);
        // If the user never chose a channel, the key is absent and the Channel 5 name is returned.
        return prefs.getString("prefChannel",
                Const.Channel.DEFAULT_CHANNEL_NAME);
    }

    /**
     * runOnUiThread posts the toast to the main thread, or runs it at once when already there, so
     * callers on any thread can use it.
     */
    private void showErrorMessageDialog(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private class preFetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            if (InternetConnectionUtil.isInternetAccessible(getApplicationContext())) {
                prefChannelName = getUserChannelPreference();
                // The name is matched in two steps, first to a case number and then to an id and
                // URL. Any stored name outside the six known ones leaves -1 and falls to the
                // default branch.
                int channelCase = -1;

                switch(prefChannelName) {
                    case Const.Channel.CHANNEL_5_NAME:
                        channelCase = 0;
                        break;
                    case Const.Channel.CHANNEL_8_NAME:
                        channelCase = 1;
                        break;
                    case Const.Channel.CHANNEL_U_NAME:
                        channelCase = 2;
                        break;
                    case Const.Channel.CHANNEL_SURIA_NAME:
                        channelCase = 3;
                        break;
                    case Const.Channel.CHANNEL_NEWSASIA_NAME:
                        channelCase = 4;
                        break;
                    case Const.Channel.CHANNEL_VASANTHAM_NAME:
                        channelCase = 5;
                        break;
                }

                switch(channelCase) {
                    // Channel 5
                    case 0:
                        prefChannelId = Const.Channel.CHANNEL_5_ID;
                        prefWatchUrl = Const.Channel.CHANNEL_5_WATCH_URL;
                        break;
                    // Channel 8
                    case 1:
                        prefChannelId = Const.Channel.CHANNEL_8_ID;
                        prefWatchUrl = Const.Channel.CHANNEL_8_WATCH_URL;
                        break;
                    // Channel U
                    case 2:
                        prefChannelId = Const.Channel.CHANNEL_U_ID;
                        prefWatchUrl = Const.Channel.CHANNEL_U_WATCH_URL;
                        break;
                    // Suria
                    case 3:
                        prefChannelId = Const.Channel.CHANNEL_SURIA_ID;
                        prefWatchUrl = Const.Channel.CHANNEL_SURIA_WATCH_URL;
                        break;
                    // News Asia
                    case 4:
                        prefChannelId = Const.Channel.CHANNEL_NEWSASIA_ID;
                        prefWatchUrl = Const.Channel.CHANNEL_NEWSASIA_WATCH_URL;
                        break;
                    // Vasantham
                    case 5:
                        prefChannelId = Const.Channel.CHANNEL_VASANTHAM_ID;
                        prefWatchUrl = Const.Channel.CHANNEL_VASANTHAM_WATCH_URL;
                        break;

                    default:
                        prefChannelId = Const.Channel.DEFAULT_CHANNEL_ID;
                        // The name is also reset so the name, id and URL passed on always describe
                        // the same channel. An unrecognised stored name then shows as Channel 5.
                        prefChannelName = Const.Channel.DEFAULT_CHANNEL_NAME;
                        prefWatchUrl = Const.Channel.DEFAULT_WATCH_URL;
                        break;
                }

                // The date is formatted with the pattern yyyy-MM-dd. Together with the id it lets
                // Channel build the schedule feed URL that getUrl returns.
                Channel currChannel = new Channel(
                        prefChannelId,
                        prefChannelName,
                        DateTimeUtil.getUTCStartDateTimeAsString("yyyy-MM-dd")
                );
                // Replaces the empty list. An empty result is reported as a server error in
                // onPostExecute.
                pList = Programme.getProgramme(
                        currChannel.getUrl(),
                        prefChannelName,
                        prefWatchUrl
                );
            } else {
                // This is the only place hasError is set, and it marks the offline case.
                hasError = true;
                errorMessage = Const.Message.NO_INTERNET_ERROR_MSG_LONG;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // There are three outcomes: no Internet shows the long offline message, an empty
            // schedule shows the server error, and anything else opens MainActivity.
            if (hasError) {
                showErrorMessageDialog(errorMessage);
            } else {
                if (pList.size() == 0) {
                    showErrorMessageDialog(Const.Message.SERVER_ERROR_MSG);
                } else {
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    i.putExtra("selectedIndex", getNowShowingIndex());
                    // ArrayList goes through the Serializable overload of putExtra, so each
                    // Programme must be serializable as well.
                    i.putExtra("pList", pList);
                    i.putExtra("prefChannelName", prefChannelName);
                    i.putExtra("prefChannelId", prefChannelId);
                    i.putExtra("prefWatchUrl", prefWatchUrl);
                    startActivity(i);
                }
            }
            // Finishing in every branch removes the splash from the back stack. On the error paths
            // the already-shown toast stays on screen while the activity closes.
            finish();
        }
    }

}
