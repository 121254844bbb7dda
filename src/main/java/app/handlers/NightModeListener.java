/*
 * Reacts only to the night_mode key: it copies the new value into AppSettings.nightMode and sets
 * AppCompat's default night mode to yes or no to match, ignoring every other key.
 */
package app.handlers;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.AppSettings;

public final class NightModeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (key) {
            case "night_mode":
                // A missing preference reads as false, which selects day mode.
                AppSettings.nightMode = prefs.getBoolean(key, false);
                if (AppSettings.nightMode) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
                break;
        }
    }
}
