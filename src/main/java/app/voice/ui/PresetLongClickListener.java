/*
 * Long-click handler for preset rows. It looks the preset up by the name tagged on the row and
 * opens a three-slider editor preloaded with the preset's rate, pitch and volume. The long click
 * is always consumed, even when no preset is found.
 */
package app.voice.ui;

import android.content.SharedPreferences;
import android.view.View;

import androidx.preference.PreferenceManager;

import app.core.AppSettings;
import app.handlers.ItemUpdater;
import app.handlers.SeekBarDialog;
import app.handlers.VoiceListFragment;

public final class PresetLongClickListener implements View.OnLongClickListener {
    public final PresetAdapter owner;

    public PresetLongClickListener(PresetAdapter owner) {this.owner = owner;}

    public final boolean onLongClick(View view) {
        String presetName = (String) view.getTag();
        VoiceListFragment fragment = (VoiceListFragment) this.owner.host;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
        VoicePreset preset = AppSettings.getPreset(prefs, presetName);
        if (preset != null) {
            // A long press always opens the editor with kind 0.
            showSliders(fragment, preset, 0);
        }
        return true;
    }

    /** The three-slider dialog on the preset's values; apply hands them to ItemUpdater's kind. */
    public static void showSliders(VoiceListFragment fragment, VoicePreset preset, int kind) {
        SeekBarDialog dialog = new SeekBarDialog(fragment.requireActivity(), new ItemUpdater(fragment, preset.name, kind));
        // The title is set before show(), and the icon tint and slider values are applied only
        // after the dialog is shown.
        dialog.setTitle(preset.name);
        dialog.show();
        fragment.tintAlertIcon(dialog);
        // Sliders start at the stored values, so leaving them untouched keeps the preset as it
        // was.
        dialog.sliderFirst.setValue(preset.speechRate);
        dialog.sliderSecond.setValue(preset.pitch);
        dialog.sliderThird.setValue(preset.volume);
    }
}
