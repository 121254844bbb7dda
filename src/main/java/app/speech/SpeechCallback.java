/*
 * Receives the outcome of a speech request for a TtsFragment, acting as both the success and the
 * error listener. Both paths first dismiss the fragment's dialog. A success callback still checks
 * the engine's succeeded flag. If a save is pending, it hands the output file and name to
 * MainActivity's document launcher; otherwise it plays the file.
 */
package app.speech;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nortetra.talkit.MainActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;

public final class SpeechCallback implements Response.Listener<String>, Response.ErrorListener {
    public final TtsFragment fragment;

    public SpeechCallback(TtsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TtsFragment f = fragment;
        f.dismissDialog();
        // The engine's own message comes first; Volley's error text is used when that message is
        // null or empty.
        Toast t = (!TextUtils.isEmpty(f.engine.errorMessage))
                ? Toast.makeText(f.getActivity(), f.engine.errorMessage, 0)
                : Toast.makeText(f.getActivity(), error.toString(), 0);
        t.show();
    }

    @Override
    public void onResponse(String response) {
        TtsFragment f = fragment;
        f.dismissDialog();
        if (f.engine.succeeded) {
            if (f.pendingSave) {
                MainActivity activity = (MainActivity) f.requireActivity();
                File file = f.outputFile;
                String name = f.fileName;
                activity.pendingExportFile = file;
                try {
                    activity.createDocumentLauncher.launch(name);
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
