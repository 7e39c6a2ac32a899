/*
 * Hosts SettingFragment as the activity's whole content view.
 */
package fenrilix.appspot.com.sgtvguide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows SettingFragment, where the default channel is chosen.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped after recreation because the FragmentManager restores the fragment itself, and
        // replacing it would discard that fragment and its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingFragment())
                    .commit();
        }
    }
}
