/*
 * Receives results from the activity's pickers and sub-activity and acts on them through the
 * activity. Kind 0 loads text from the chosen document, kind 1 writes the editor text to it, kind
 * 2 turns the saved last text into speech for it, kind 3 copies a file in the background, and any
 * other kind stores a returned sample text. A null Uri, which a picker returns when the user backs
 * out, makes kinds 0 to 3 do nothing.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;
import com.nortetra.talkit.R;

import app.core2.StreamUtils;
import app.tasks.AsyncTaskRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles the results of the activity's file requests and of the sample-text request;
 * {@code kind} selects which one.
 */
public final class FileResultHandler implements ActivityResultCallback {
    public final MainActivity activity;
    public final int kind;

    public FileResultHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: { // load text from the chosen file
                final Uri uri = (Uri) result;
                if (uri != null) {
                    activity.loadTextFromUri(uri);
                    return;
                }
                return;
            }
            case 1: { // write the current text to the chosen file
                Uri uri = (Uri) result;
                OutputStream outputStream = null;
                if (uri != null) {
                    try {
                        // Mode "wt" opens for writing with truncation, so a shorter text leaves no
                        // tail of the old file; getBytes uses the platform default charset.
                        outputStream = MainActivity.appContentResolver.openOutputStream(uri, "wt");
                        outputStream.write(activity.mainFragment.editor.getString().getBytes());
                    } catch (Exception e) {
                        // A failure while opening or writing is shown as a toast with its message,
                        // and a stream that did open is still closed below.
                        activity.showToast(e.getMessage());
                        e.printStackTrace();
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
            case 2: { // save speech of the last text to the chosen file
                Uri uri = (Uri) result;
                if (uri != null) {
                    try {
                        // The text to speak is read back from last.txt in the app's files
                        // directory, fully into memory, and decoded with the default charset; a
                        // missing file or any other error is only logged, so nothing is saved.
                        File file = new File(activity.getFilesDir(), "last.txt");
                        InputStream fileInputStream = new FileInputStream(file);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        StreamUtils.copy(fileInputStream, byteArrayOutputStream);
                        fileInputStream.close();
                        byteArrayOutputStream.close();
                        String text = ((String) new String(byteArrayOutputStream.toByteArray())).toString();
                        activity.saveSpeechToFile(uri, text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 3: { // copy the chosen file in the background behind a progress dialog
                final Uri uri = (Uri) result;
                if (uri != null) {
                    // The Uri goes into a static field and the dialog onto the activity before
                    // CopyFileTask starts.
                    MainActivity.pendingUri = uri;
                    String string = activity.getString(R.string.title_saving_file);
                    NoActionCancelListener cancelListener = new NoActionCancelListener();
                    TaskProgressDialog dialog = new TaskProgressDialog(activity);
                    if (string != null) {
                        dialog.setTitle(string);
                    }
                    dialog.setMessage("Copying file...");
                    dialog.setCancelable(true);
                    // Cancelling closes the dialog, but this listener does nothing to the running
                    // copy.
                    dialog.setOnCancelListener(cancelListener);
                    dialog.show();
                    activity.progressDialog = dialog;
                    new AsyncTaskRunner().execute(new CopyFileTask(activity, uri, 0));
                }
                return;
            }
            default: { // store the returned sample text for the pending language
                ActivityResult activityResult = (ActivityResult) result;
                final MainActivity ma = activity;
                Intent data = activityResult.getData();
                // The text is stored only for a non-negative result code with an intent carrying a
                // sampleText extra, keyed by the language saved before the request.
                if (activityResult.getResultCode() >= 0 && data != null) {
                    final String stringExtra = data.getStringExtra("sampleText");
                    if (stringExtra != null) {
                        String language = ma.sampleLanguage;
                        TalkItService.sampleTexts.put(language, stringExtra);
                    }
                }
                // The pending language is cleared on every outcome, so a later result is not filed
                // under this request's language.
                ma.sampleLanguage = "";
                return;
            }
        }
    }
}
