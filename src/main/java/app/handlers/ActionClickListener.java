/*
 * Routes a click to one of four behaviours chosen by kind, casting target to the type that
 * behaviour needs. Kind 0 cancels a TaskProgressDialog. Kind 1 handles a row tap in a
 * VoiceListAdapter, either toggling a group row or applying the tapped system voice to the
 * activity and the speech service. Kind 2 stops or starts TtsFragment playback. Kind 3 does the
 * group toggle or online-voice selection for a LanguageListAdapter. The row kinds read the tapped
 * position from the view's tag, so each row view must carry an Integer tag.
 */
package app.handlers;

import android.view.View;

import com.nortetra.compat.VoiceCompat;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import app.core.AppSettings;
import app.dialogs.SheetDialog;
import app.speech.LanguageListAdapter;
import app.speech.TtsFragment;
import app.speech.OnlineVoice;
import app.voice.ui.VoiceState;

import java.util.Locale;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, and target must match the cast in that kind's branch or onClick
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(int action, Object object) {
        kind = action;
        target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((TaskProgressDialog)target).cancel();
                break;
            case 1:
                // Unboxes the tag, so a missing or non-Integer tag fails here.
                int pos = (int)view.getTag();
                VoiceState item = (VoiceState)((VoiceListAdapter)target).items.get(pos);
                // Rows with no compat are toggled as groups instead of being selected as voices.
                if (item.compat == null) {
                    // If the tapped row is not enabled, the first enabled row in the list is
                    // toggled before the tapped row.
                    if (!item.enabled) {
                        int index = -1;
                        for (int i = 0; i < ((VoiceListAdapter)target).items.size(); i++) {
                            if (((VoiceState)((VoiceListAdapter)target).items.get(i)).enabled) {
                                index = i;
                                break;
                            }
                        }
                        if (index > -1) {
                            VoiceListAdapter.toggleGroup((VoiceListAdapter)target, index);
                        }
                    }
                    // Tapping a row that is already enabled skips the search and only toggles that
                    // row.
                    VoiceListAdapter.toggleGroup((VoiceListAdapter)target, pos);
                }
                else if(((VoiceListAdapter)target).selectListener != null) {
                    VoiceSelectListener context = ((VoiceListAdapter)target).selectListener;
                    final EditorFragment editorFragment = (EditorFragment) context.fragment;
                    final VoiceCompat compat = item.compat;
                    // The picker dialog is closed before the voice is applied.
                    context.dialog.dismiss();
                    final MainActivity activity = (MainActivity) editorFragment.requireActivity();
                    if (compat != null) {
                        // Builds a language code from the voice locale. For example, language en
                        // with country US gives "en_US", and language en with an empty country
                        // stays "en".
                        AppSettings.language = compat.locale.getLanguage();
                        String country = compat.locale.getCountry();
                        if (!country.isEmpty()) {
                            AppSettings.language = AppSettings.language + "_" + country;
                        }
                        // The voice is kept and saved only when initTtsLanguage returns a
                        // non-negative value.
                        if (activity.initTtsLanguage(true) >= 0) {
                            activity.currentVoice = compat;
                            AppSettings.systemVoice = compat.name;
                            AppSettings.save(activity);
                            boolean restart = false;
                            // When the first engine mode is speaking, speech is stopped and later
                            // restarted so the rest of the text uses the new voice.
                            if (activity.speechSession.prefix.equals(MainActivity.engineModes[0]) && TalkItService.speaking) {
                                activity.stopSpeaking(true);
                                restart = true;
                            }
                            int error = TalkItService.setVoice(activity.currentVoice);
                            // A non-zero error from setVoice is only shown as a toast; updateVoice
                            // and the restart still run.
                            if (error != 0) {
                                activity.showToast(TalkItService.getErrorMessage(activity, error));
                            }
                            activity.updateVoice();
                            if (restart) {
                                // enabled is posted as false before speech restarts from the
                                // editor text.
                                activity.viewModel.enabled.postValue(Boolean.FALSE);
                                activity.speakEditorText();
                            }
                        }
                    } else {
                        AppSettings.language = item.locale.toString();
                        activity.initTtsLanguage(true);
                    }
                }
                break;
            case 2:
                final TtsFragment fragment = ((TtsFragment)target);
                // started tracks playback. Stopping clears it and resets the button to the play
                // icon; otherwise generate(false) is called.
                if (fragment.started) {
                    fragment.player.stop();
                    fragment.started = false;
                    fragment.playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                } else {
                    fragment.generate(false);
                }
                break;
            case 3:
                int pos2 = (int)view.getTag();
                OnlineVoice voice = ((LanguageListAdapter) target).items.get(pos2);
                // A groupIndex of -1 marks a group row. Unlike kind 1, tapping an already checked
                // group row does nothing.
                if (voice.groupIndex == -1) {
                    if (!voice.checked) {
                        int index = -1;
                        for (int i = 0; i < ((LanguageListAdapter) target).items.size(); i++) {
                            if (((LanguageListAdapter) target).items.get(i).checked) {
                                index = i;
                                break;
                            }
                        }
                        if (index > -1) {
                            LanguageListAdapter.toggleItem((LanguageListAdapter) target, index);
                        }
                        // The previously checked row, if any, is toggled first, then the tapped
                        // row.
                        LanguageListAdapter.toggleItem((LanguageListAdapter) target, pos2);
                    }
                }
                else if(((LanguageListAdapter) target).selectionListener != null) {
                    VoiceSelectListener context = ((LanguageListAdapter) target).selectionListener;
                    final TtsFragment frag = (TtsFragment) context.fragment;
                    frag.selectedVoice = voice;
                    AppSettings.voiceName = voice.name;
                    // The title shows two lines: the label of the voice's group, then the voice
                    // label. Locale.US keeps the formatting independent of the device locale.
                    String header = frag.voices.get(voice.groupIndex).label;
                    frag.titleView.setText(String.format(Locale.US, "%s\n%s", header, frag.selectedVoice.label));
                    context.dialog.dismiss();
                }
                break;
        }
    }
}
