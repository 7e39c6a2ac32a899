/*
 * Opens SettingActivity the way the main menu does and checks its two preference rows. The
 * default-channel list saves the choice, reports it to analytics and feeds the next splash start.
 * The Facebook row's link depends on whether the Facebook app is installed and on its version.
 */
package fenrilix.appspot.com.sgtvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import fenrilix.appspot.com.sgtvguide.commons.Const;

public class SettingsTest extends AppTest {

    /**
     * Set by openSettingsFromMainMenu, which each test calls first.
     */
    private SettingActivity settings;
    private SettingFragment fragment;

    private void openSettingsFromMainMenu() {
        MainActivity main = openMain(day(2), 0);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The intent captured from the main screen's Settings item is reused to build
        // SettingActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        idle(100);
        fragment = (SettingFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference at this row of the settings list. */
    private void tapRow(int row) {
        // android.R.id.list is the preference list's id. Row 0 is the default channel and row 1 is
        // Facebook.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(row), row, row);
        idle(100);
    }

    @Test
    public void defaultChannelIsShownSavedAndUsedByTheNextStart() throws Exception {
        // commit() writes synchronously, so the saved channel is in place before the settings
        // screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("prefChannel", "Suria").commit();
        openSettingsFromMainMenu();
        ListPreference channel = (ListPreference) fragment.findPreference("prefChannel");
        assertEquals("Suria", channel.getSummary());

        tapRow(0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 in the picker is expected to select Channel U.
        picker.getListView().performItemClick(null, 2, 2);
        idle(100);

        assertEquals("Channel U", channel.getSummary());
        assertEquals("setUserProperty default_channel=Channel U",
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
        // A fresh splash start must pick up the newly saved channel and pass its name and watch
        // URL on to MainActivity.
        Intent next = shadowOf(startSplash()).getNextStartedActivity();
        assertEquals("Channel U", next.getStringExtra("prefChannelName"));
        assertEquals(Const.Channel.CHANNEL_U_WATCH_URL, next.getStringExtra("prefWatchUrl"));
    }

    @Test
    public void facebookOpensThePageInTheBrowserOrTheInstalledApp() {
        openSettingsFromMainMenu();
        tapRow(1);
        // With no Facebook app installed, the row opens the plain web page.
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Const.FACEBOOK_URL, open.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(settings.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=" + Const.FACEBOOK_URL, fragment.getFacebookPageURL(settings));
        facebook.versionCode = 3002849;
        // Installing the same package name again replaces its recorded version.
        shadowOf(settings.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/" + Const.FACEBOOK_PAGE_ID, fragment.getFacebookPageURL(settings));
    }
}
