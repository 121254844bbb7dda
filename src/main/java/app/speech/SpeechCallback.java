package app.speech;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nortetra.talkit.MainActivity;

import h.l_2;
import h.m_2;
import h.q;

import java.io.File;

/**
 * Serves as both the success and the error callback for one fragment; both paths first dismiss the
 * dialog.
 */
public final class SpeechCallback implements m_2, l_2 {
    public final TtsFragment fragment;

    public SpeechCallback(TtsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(q error) {
        TtsFragment f = fragment;
        f.dismissDialog();
        // Prefers the engine's own message and falls back to the error's text when that message is
        // empty or null.
        Toast t = (!TextUtils.isEmpty(f.engine.errorMessage))
                ? Toast.makeText(f.getActivity(), f.engine.errorMessage, 0)
                : Toast.makeText(f.getActivity(), error.toString(), 0);
        t.show();
    }

    @Override
    public void b(Object obj) {
        String response = (String) obj;
        TtsFragment f = fragment;
        f.dismissDialog();
        // Success is decided by the engine's flag, which was set while the response was parsed,
        // not by the value passed in.
        if (f.engine.succeeded) {
            // When pendingSave is set, the audio is exported under fileName instead of played.
            if (f.pendingSave) {
                MainActivity activity = (MainActivity) f.requireActivity();
                File file = f.outputFile;
                String name = f.fileName;
                activity.pendingFile = file;
                try {
                    activity.exportAudioLauncher.launch(name);
                } catch (Exception e) {
                    activity.showToast(e.getMessage());
                }
            } else {
                f.playAudio(Uri.fromFile(f.outputFile));
            }
        } else {
            Toast.makeText(f.getActivity(), f.engine.errorMessage, 0).show();
        }
    }
}
