/*
 * Shows the preferences from pref_main and seeds the keep_screen_on and night_mode switches from
 * AppSettings, skipping any switch the XML does not define. While resumed, it registers a
 * NightModeListener on the default SharedPreferences and sets the toolbar subtitle. onPause
 * unregisters that same field instance, so each register has a matching unregister.
 */
package app.handlers;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import app.core.AppSettings;

/**
 * Settings fragment with a toggle for dark/night mode.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly, and
     * unregistering needs the same object.
     */
    public final NightModeListener nightModeListener = new NightModeListener();

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_main, rootKey);
        final SwitchPreferenceCompat keepScreenOn = findPreference("keep_screen_on");
        if (keepScreenOn != null) {
            // Seeding from AppSettings keeps the switch in step with the value the app is actually
            // using.
            keepScreenOn.setChecked(AppSettings.keepScreenOn);
        }
        final SwitchPreferenceCompat nightMode = findPreference("night_mode");
        if (nightMode != null) {
            nightMode.setChecked(AppSettings.nightMode);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(nightModeListener);
        ((MainActivity)requireActivity()).toolbar.setSubtitle(R.string.nav_settings);
    }

    @Override
    public final void onPause() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(nightModeListener);
        super.onPause();
    }
}
