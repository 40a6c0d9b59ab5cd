package core;

import com.pa.weatherapps.settings.SettingsActivity;

/**
 * The settings screen under the name the moon calendar's settings button starts; its two moon
 * preferences are on the display page.
 */
public class BaseActivity extends SettingsActivity {
}
