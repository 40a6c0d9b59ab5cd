package core;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.res.ResourceIds2;

/**
 * The moon calendar's settings screen: the two preferences MoonCalendarActivity reads on resume.
 */
public class BaseActivity extends app.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new MoonSettingsFragment())
                    .commit();
        }
    }

    public static class MoonSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            screen.addPreference(createSwitch("pref_south_hemi", ResourceIds2.prefSouthHemi));
            screen.addPreference(createSwitch("pref_weekstart1", ResourceIds2.prefWeekStart1));
            setPreferenceScreen(screen);
        }

        private SwitchPreferenceCompat createSwitch(String key, int title) {
            SwitchPreferenceCompat preference = new SwitchPreferenceCompat(requireContext());
            preference.setKey(key);
            preference.setTitle(title);
            preference.setDefaultValue(false);
            return preference;
        }
    }
}
