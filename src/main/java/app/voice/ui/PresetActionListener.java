/*
 * Click handler for preset rows, with three behaviours chosen by the action code: 0 deletes, 1
 * plays or stops a sample, and any other value applies the preset. PresetAdapter shares one
 * instance per code across all rows. Each click therefore reads the preset name from the clicked
 * view's tag and reaches VoiceListFragment through the adapter's host.
 */
package app.voice.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import app.core.AppSettings;
import app.handlers.VoiceListFragment;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;
import com.nortetra.talkit.R;

import java.util.HashSet;

public final class PresetActionListener implements View.OnClickListener {

    public final int action;
    public final PresetAdapter owner;

    public PresetActionListener(PresetAdapter owner, int action) {this.action = action; this.owner = owner;}

    public final void onClick(View view) {
        switch (this.action) {
            case 0 -> {
                String presetName = (String) view.getTag();
                VoiceListFragment fragment = (VoiceListFragment) this.owner.host;
                int i = 0;
                // Linear search by name: only the first match is removed, and an unknown name
                // changes nothing.
                while (i < fragment.items.size()) {
                    if (!((VoicePreset) fragment.items.get(i)).name.equals(presetName)) {
                        i++;
                        continue;
                    }
                    fragment.items.remove(i);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                    // The stored name set is copied before editing, because a set returned by
                    // SharedPreferences must not be modified in place.
                    HashSet names = new HashSet(prefs.getStringSet("presets", new HashSet()));
                    SharedPreferences.Editor edit = prefs.edit();
                    if (names.contains(presetName)) {
                        names.remove(presetName);
                        edit.putStringSet("presets", names);
                    }
                    // The preset's own values live under "p_" plus its name, e.g. name "Slow" uses
                    // key "p_Slow". Both changes are written together by apply(), which saves
                    // asynchronously.
                    edit.remove("p_" + presetName);
                    edit.apply();
                    // i still holds the removed position, so only that row is animated out.
                    fragment.adapter.notifyItemRemoved(i);
                    fragment.updateEmptyState();
                    break;
                }
            }
            case 1 -> {
                String presetName2 = (String) view.getTag();
                VoiceListFragment fragment = (VoiceListFragment) this.owner.host;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                VoicePreset preset = AppSettings.getPreset(prefs, presetName2);
                // A name with no stored preset makes the click do nothing.
                if (preset != null) {
                    String sampleText = ((MainActivity) fragment.requireActivity()).getSampleText();
                    if (sampleText == null) {
                        ((MainActivity) fragment.requireActivity()).showToastResource(R.string.msg_no_sample_text);
                    } else if (fragment.icon == view) {
                        // The view equal to fragment.icon is the button currently playing, so
                        // clicking it again only stops speech.
                        if (TalkItService.speaking) {
                            ((MainActivity) fragment.requireActivity()).stopSpeaking(true);
                        }
                    } else {
                        if (TalkItService.speaking) {
                            ((MainActivity) fragment.requireActivity()).stopSpeaking(true);
                        }
                        // Speaks the whole sample text with the current language and the preset's
                        // rate, pitch and volume; a result of 0 or more counts as success.
                        int result = ((MainActivity) fragment.requireActivity()).speakWithVoice(AppSettings.language, sampleText, 0, sampleText.length(), preset.speechRate, preset.pitch, preset.volume, 4, null);
                        boolean success = result >= 0 ? true : false;
                        fragment.pendingUpdate = success;
                        // Only on success does this button become fragment.icon, showing the stop
                        // image and the menu item; otherwise the previous icon reference is kept.
                        if (fragment.pendingUpdate) {
                            fragment.icon = (ImageView) view;
                            fragment.icon.setImageResource(R.drawable.ic_baseline_stop_24);
                            fragment.menuItem.setVisible(true);
                        }
                    }
                }
            }
            // Apply passes the preset's three values to MainActivity, then navigates back.
            default -> {
                String presetName3 = (String) view.getTag();
                VoiceListFragment fragment = (VoiceListFragment) this.owner.host;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                VoicePreset preset = AppSettings.getPreset(prefs, presetName3);
                if (preset != null) {
                    ((MainActivity) fragment.requireActivity()).applyVoiceSettings(preset.speechRate, preset.pitch, preset.volume);
                    fragment.requireActivity().onBackPressed();
                }
            }
        }
    }
}
