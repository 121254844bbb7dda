package app.handlers;

import android.content.DialogInterface;

/** Cancel listener that takes no further action. */
public final class NoActionCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
