/*
 * Dispatches clicks from the editor screen's buttons by kind, and the two sheet kinds build a new
 * bottom sheet on every click. The voice sheet flattens TalkItService.languages into one list kept
 * on the fragment: a group entry per language, followed by that language's voices. The fragment's
 * adapter is reused across clicks, so the list is refilled in place. The speech sheet wires its
 * reset, presets, cancel and apply buttons to the three seek bars and loads the bars from
 * AppSettings.
 */
package app.handlers;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppSettings;
import app.dialogs.SheetDialog;
import app.voice.ui.ActionClickListener;
import app.voice.ui.PresetKey;
import app.voice.ui.VoiceState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortetra.compat.VoiceCompat;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;
import com.nortetra.widget.MySeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles several buttons, chosen by kind: 0 shows the engine details, 1 opens the voice list
 * sheet, 2 opens the rate, pitch and volume sheet, 3 sends the save menu item, 5 copies the
 * editor's text, 6 pastes into it, and any other value sends the stop menu item.
 */
public final class MainClickListener implements View.OnClickListener {

    public final int kind;
    public final EditorFragment fragment;

    public MainClickListener(EditorFragment fragment, int kind) {
        this.kind=kind;
        this.fragment=fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // Shows the engine's details text in a dialog built with a message only.
                new AlertDialog.Builder(fragment.requireActivity()).setMessage(TalkItService.engineInfo.details).show();
                return;
            case 1: {
                EditorFragment fragment = this.fragment;
                try {
                    if (fragment.voiceItems == null) {
                        // The list is cleared rather than replaced, because the adapter made on
                        // the first click holds this same list object; a new list would leave the
                        // adapter showing the old items.
                        fragment.voiceItems = new ArrayList<>();
                    }
                    fragment.voiceItems.clear();
                    // one group item per language, followed by its voices
                    List presets = TalkItService.languages;
                    // Position of the first group whose key matches the saved language, or -1 when
                    // none matches.
                    int selected = -1;
                    for (int index = 0; index < presets.size(); index++) {
                        PresetKey preset = (PresetKey) presets.get(index);
                        VoiceState group = new VoiceState();
                        group.preset = preset;
                        if (fragment.voiceItems.add(group)) {
                            // The lookup key is the language, or language_country when the country
                            // is non-empty, e.g. "en" and "US" give "en_US". It is matched against
                            // AppSettings.language and used to fetch the voices.
                            String key = preset.name;
                            String country = preset.variant;
                            if (!country.isEmpty()) {
                                key = key + "_" + country;
                            }
                            // The group's own position in the flat list, which each child stores
                            // in index. For example, languages with 2 and 3 voices put their
                            // groups at 0 and 3, with voices at 1, 2 and at 4, 5, 6.
                            int groupIndex = fragment.voiceItems.size() - 1;
                            if (selected == -1 && key.equals(AppSettings.language)) {
                                selected = groupIndex;
                            }
                            ArrayList voices = TalkItService.getVoices(key);
                            // A language with no voices still keeps its group entry, with no
                            // children after it.
                            if (voices != null) {
                                for (VoiceCompat compat : (ArrayList<VoiceCompat>) voices) {
                                    VoiceState child = new VoiceState();
                                    child.index = groupIndex;
                                    child.compat = compat;
                                    fragment.voiceItems.add(child);
                                }
                            }
                        }
                    }
                    try {
                        // With no languages the list stays empty, and a toast is shown instead of
                        // the sheet.
                        if (!fragment.voiceItems.isEmpty()) {
                            if (fragment.voiceAdapter == null) {
                                // The adapter is created on the first click only; later clicks
                                // attach the existing adapter to the newly inflated RecyclerView.
                                fragment.voiceAdapter = new VoiceListAdapter(fragment.requireContext(), fragment.voiceItems);
                            }
                            View content = fragment.getLayoutInflater().inflate(R.layout.sheet_voices, null);
                            RecyclerView list = (RecyclerView) content.findViewById(android.R.id.list);
                            list.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
                            list.setAdapter(fragment.voiceAdapter);
                            SheetDialog dialog = new SheetDialog(fragment.requireActivity());
                            dialog.setContentView(content);
                            // The install button is shown only when the engine reports it can
                            // install data; its TtsClickListener of kind 1 sends the engine the
                            // INSTALL_TTS_DATA intent.
                            if (TalkItService.engineInfo.canInstallData) {
                                ImageView install = (ImageView) dialog.findViewById(R.id.button_install);
                                install.setVisibility(View.VISIBLE);
                                install.setOnClickListener(new TtsClickListener(fragment, 1));
                            }
                            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                            DisplayMetrics metrics = new DisplayMetrics();
                            fragment.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // The sheet may grow to 65% of the screen's longer side; e.g. a 1080 x
                            // 2340 display allows 2340 * 0.65 = 1521 pixels.
                            dialog.getBehavior().setMaxHeight((int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.65));
                            dialog.show();
                            // Each click gives the shared adapter a new select listener bound to
                            // this sheet, replacing the one from an earlier sheet.
                            fragment.voiceAdapter.selectListener = new VoiceSelectListener(fragment, dialog);
                            // expand the group of the current language
                            if (selected > -1) {
                                ((VoiceState) fragment.voiceItems.get(selected)).enabled = true;
                                // Marking the saved language's group as enabled makes the adapter
                                // lay out that group's voices, and the list then scrolls to the
                                // group.
                                list.scrollToPosition(selected);
                            }
                        } else {
                            ((MainActivity) fragment.requireActivity()).showToastResource(R.string.msg_no_voices);
                        }
                    } catch (Exception e) {
                        // Errors are only logged, so a failure here shows neither a sheet nor a
                        // message.
                        Log.e("MainFragment", e.getMessage());
                    }
                } catch (Exception e) {
                    Log.e("MainFragment", e.getMessage());
                }
                return;
            }
            case 2: {
                Fragment fragment = this.fragment;
                FragmentActivity activity = fragment.getActivity();
                // Nothing is shown when the fragment is no longer attached to an activity.
                if (activity != null) {
                    SheetDialog dialog = new SheetDialog(activity);
                    dialog.setContentView(fragment.getLayoutInflater().inflate(R.layout.sheet_speech_settings, null));
                    MySeekBar skbrRate = (MySeekBar) dialog.findViewById(R.id.seekbar_rate);
                    MySeekBar skbrPitch = (MySeekBar) dialog.findViewById(R.id.seekbar_pitch);
                    MySeekBar skbrVolume = (MySeekBar) dialog.findViewById(R.id.seekbar_volume);
                    ((Button) dialog.findViewById(R.id.button_sheet_reset)).setOnClickListener(new ResetSeekBarsListener(skbrRate, skbrPitch, skbrVolume));
                    ((Button) dialog.findViewById(R.id.button_sheet_presets)).setOnClickListener(new ActionClickListener(dialog, activity));
                    ((Button) dialog.findViewById(R.id.button_sheet_cancel)).setOnClickListener(new DialogCancelListener(dialog, 0));
                    ((Button) dialog.findViewById(R.id.button_sheet_apply)).setOnClickListener(new ApplyValuesListener(activity, skbrRate, skbrPitch, skbrVolume, dialog));
                    dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Same height cap as the voice sheet: 65% of the display's longer side.
                    dialog.getBehavior().setMaxHeight((int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.65));
                    // The bars start from the saved AppSettings values, and nothing is saved until
                    // apply is clicked. Reset only moves the bars to the defaults; cancel closes
                    // the sheet without applying.
                    skbrRate.setValue(AppSettings.speechRate);
                    skbrPitch.setValue(AppSettings.speechPitch);
                    skbrVolume.setValue(AppSettings.volume);
                    dialog.show();
                }
                return;
            }
            case 3:
                ((MainActivity) this.fragment.requireActivity()).handleMenuItem(R.id.save);
                return;
            case 5:
                this.fragment.editor.copySelection(false);
                return;
            case 6:
                // Pastes through the editor's standard text context menu action, as the system
                // paste item does.
                this.fragment.editor.onTextContextMenuItem(android.R.id.paste);
                return;
            default:
                ((MainActivity) this.fragment.requireActivity()).handleMenuItem(R.id.stop);
                return;
        }
    }
}
