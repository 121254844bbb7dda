package app.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

import app.speech.TtsFragment;

/**
 * Dialog button handler: kind 3 cancels the online speech request of a TtsFragment and closes its
 * dialog; the other kinds cancel the dialog they are given.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public CancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 3) {
            TtsFragment fragment = (TtsFragment) target;
            if (fragment.requestQueue != null) {
                fragment.requestQueue.cancelAll("OnlineTtsFragment");
            }
            fragment.dismissDialog();
        } else {
            ((Dialog) target).cancel();
        }
    }
}
