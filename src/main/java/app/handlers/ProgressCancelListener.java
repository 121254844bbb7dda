/*
 * Cancelling the progress dialog stops speech, sets the export status to -10 and posts TRUE to the
 * view model's finished value, which postValue allows from any thread.
 */
package app.handlers;

import android.content.DialogInterface;

import com.nortetra.talkit.MainActivity;

/** Stops speaking when the progress dialog is cancelled. */
public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public ProgressCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity activity = this.activity;
        activity.stopSpeaking(true);
        activity.exportStatus.setStatus(-10);
        activity.viewModel.finished.postValue(Boolean.TRUE);
    }
}
