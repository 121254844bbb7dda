/*
 * Shows the preference screen from an XML resource, sets two switches from the values held in
 * AppSettings, and keeps one listener registered with the default shared preferences only between
 * onResume and onPause.
 */
package com.nortetra.talkit;

import handlers.SettingsChangeListener;

import settings.AppSettings;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

public class FragmentSettings extends PreferenceFragmentCompat {
	public final SettingsChangeListener listener = new SettingsChangeListener();

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, @Nullable String rootKey) {
		setPreferencesFromResource(R.xml.preferences, rootKey);

		// Switches are found by key; if the XML has no such key, findPreference returns null and
		// that switch keeps the state the XML gives it.
		SwitchPreferenceCompat checkedBoxPref = findPreference("keep_screen_on");
		if (checkedBoxPref != null) checkedBoxPref.setChecked(AppSettings.keepScreenOn);

		checkedBoxPref = findPreference("night_mode");
		if (checkedBoxPref != null) checkedBoxPref.setChecked(AppSettings.nightMode);
	}

	@Override
	public final void onPause() {
		// This unregistration pairs with the registration in onResume, so changes made while the
		// screen is paused do not reach the listener.
		PreferenceManager.getDefaultSharedPreferences(requireActivity()).
				unregisterOnSharedPreferenceChangeListener(listener);
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(requireActivity()).
				registerOnSharedPreferenceChangeListener(listener);
		((MainActivity) requireActivity()).showSubtitle("");
	}
}
