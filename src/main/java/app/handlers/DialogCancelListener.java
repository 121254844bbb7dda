/*
 * Cancels a SheetDialog on click in one of two ways, chosen by kind. Kind 0 cancels at once. Any
 * other value cancels only when the dialog is cancelable, is showing and is set to cancel on
 * outside touches.
 */
package app.handlers;

import android.content.res.TypedArray;
import android.view.View;

import app.dialogs.SheetDialog;

public final class DialogCancelListener implements View.OnClickListener {

    public final int kind;
    public final SheetDialog dialog;

    public DialogCancelListener(SheetDialog dialog, int kind) {
        this.kind =kind;
        this.dialog =dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                this.dialog.cancel();
                break;
            }
            default: {
                if (this.dialog.cancelable) {
                    if (this.dialog.isShowing()) {
                        // The outside-touch setting is read once from the theme's
                        // windowCloseOnTouchOutside attribute, defaulting to true, and cached on
                        // the dialog. Later clicks reuse the cached value.
                        if (!this.dialog.canceledOnTouchOutsideSet) {
                            TypedArray a = this.dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                            dialog.canceledOnTouchOutside = a.getBoolean(0, true);
                            a.recycle();
                            dialog.canceledOnTouchOutsideSet = true;
                        }
                        if (this.dialog.canceledOnTouchOutside) {
                            this.dialog.cancel();
                            return;
                        }
                        return;
                    }
                    return;
                }
                break;
            }
        }
    }
}
