/*
 * Dialog button listener that passes the dialog and button index to onDismissAction when mode is
 * 0, and to onCancelAction for any other mode.
 */
package app.handlers;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {

    private void onDismissAction(DialogInterface dialog, int i) {

    }

    private void onCancelAction(DialogInterface dialog, int i) {

    }
    public final int mode;
    public DismissListener(int request) {
        this.mode = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (mode) {
            case 0:
                onDismissAction(dialog, i);
                break;
            default:
                onCancelAction(dialog, i);
                break;
        }
    }
}
