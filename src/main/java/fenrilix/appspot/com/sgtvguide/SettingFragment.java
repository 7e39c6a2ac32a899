/*
 * Shows the settings screen from pref_settings: a channel list whose summary shows the stored
 * choice, and an entry that opens the app's page on Facebook. Changing the channel updates the
 * summary and sets a Firebase Analytics user property to the new value.
 */
package fenrilix.appspot.com.sgtvguide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import fenrilix.appspot.com.sgtvguide.commons.Const;

public class SettingFragment extends PreferenceFragment {

    private FirebaseAnalytics firebaseAnalytics;

    public SettingFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_settings);

        //Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        Preference prefsFacebook = findPreference("prefFacebook");
        ListPreference prefChannel = (ListPreference) findPreference("prefChannel");
        // The summary starts from the stored prefChannel value, or DEFAULT_CHANNEL_NAME when none
        // is saved.
        prefChannel.setSummary(getUserChannelPreference());
        prefChannel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String channelPref = (String) newValue;
                preference.setSummary(channelPref);
                firebaseAnalytics.setUserProperty(Const.FirebaseAnalytics.USER_PROPERTY_DEFAULT_CHANNEL, channelPref);
                // Returning true lets the preference store the new value.
                return true;
            }
        });

        prefsFacebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                facebookIntent.setData(Uri.parse(getFacebookPageURL(getActivity())));
                startActivity(facebookIntent);
                // Returning false leaves the click unconsumed after the page has been opened.
                return false;
            }
        });
    }

    /**
     * Picks a link by the installed com.facebook.katana package: a versionCode of 3002850 or more
     * gets a facewebmodal link to FACEBOOK_URL, a lower one a page link with FACEBOOK_PAGE_ID, and
     * an absent package throws NameNotFoundException, which yields the plain web URL.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + Const.FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + Const.FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return Const.FACEBOOK_URL; //normal web url
        }
    }

    /**
     * Reads the same prefChannel key the list preference writes, from the default shared
     * preferences.
     */
    private String getUserChannelPreference() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString("prefChannel", Const.Channel.DEFAULT_CHANNEL_NAME);
    }
}
