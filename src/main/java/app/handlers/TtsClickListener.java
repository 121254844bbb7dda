package app.handlers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

// defines a TTS button
// if the tts service is speaking, clicking the button will stop that speech
// or start new speech of the editor UI text
// see the speakEditorText() method in MainActivity
// the second kind asks the TTS engine to install its voice data
public final class TtsClickListener implements View.OnClickListener {

    public final int kind;
    public final EditorFragment fragment;

    public TtsClickListener(EditorFragment fragment, int kind) {
        this.kind=kind;
        this.fragment=fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                EditorFragment fragment = this.fragment;
                // The button is disabled while the click is handled, so repeated taps during a
                // start or stop are ignored. It is enabled again on every way out.
                v.setEnabled(false);
                try {
                    // An empty editor only shows a toast and never starts speech.
                    if (fragment.editor.length() > 0){
                        if (TalkItService.busy){
                            v.setEnabled(true);
                            return;
                        }
                        // The same button toggles: it stops speech in progress, otherwise it
                        // starts speaking the editor text.
                        if (TalkItService.speaking) {
                            // stop the current speech
                            ((MainActivity)fragment.requireActivity()).stopSpeaking(true);
                        } else {
                            // speak the editor text
                            ((MainActivity)fragment.requireActivity()).speakEditorText();
                        }
                    }
                    else{
                        Toast.makeText(fragment.getActivity() , R.string.ui_write_an_text_please, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                }
                // Exceptions above are swallowed, so this still runs after a failed start or stop.
                v.setEnabled(true);
                return;
            }
            default: {
                MainActivity mainActivity =((MainActivity)this.fragment.requireActivity());
                try {
                    Intent checkIntent = new Intent();
                    // The intent targets only the engine in use. If that engine has no activity for
                    // the action, startActivity throws and the message is shown as a toast.
                    checkIntent.setPackage(TalkItService.engineName);
                    checkIntent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    mainActivity.startActivity(checkIntent);
                } catch (Exception e) {
                    mainActivity.showToast(e.getMessage());
                }
                return;
            }
        }
    }
}
