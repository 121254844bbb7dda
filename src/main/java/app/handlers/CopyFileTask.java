/*
 * On the runner's worker thread, streams the export file into the document at uri, opened in "wt"
 * mode, which writes and truncates any old content. Back on the main thread it closes the progress
 * dialog and toasts any error.
 */
package app.handlers;

import android.net.Uri;

import app.core2.StreamUtils;
import app.tasks.AsyncTaskBase;

import com.nortetra.talkit.MainActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies the activity's pendingExportFile into the chosen document; kind 0 is the only kind. */
public final class CopyFileTask extends AsyncTaskBase {
    public final MainActivity activity;
    public final Uri uri;
    public final int kind;

    public CopyFileTask(MainActivity activity, Uri uri, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public Object doInBackground() {
        // try-with-resources closes both streams, since StreamUtils.copy leaves them open.
        try (InputStream in = new FileInputStream(activity.pendingExportFile);
             OutputStream out = MainActivity.appContentResolver.openOutputStream(uri, "wt")) {
            StreamUtils.copy(in, out);
            return null;
        } catch (Exception e) {
            // A null result means success. A message-less exception falls back to toString, so the
            // toast never gets null.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    @Override
    public void onProgressUpdate(Integer progress) {
    }

    @Override
    public void onPostExecute(Object error) {
        activity.dismissProgressDialog();
        if (error != null) {
            activity.showToast((String) error);
        }
    }
}
