/*
 * Records the last values passed to setCancelable and setCanceledOnTouchOutside and still forwards
 * them to BottomSheetDialog, so other code can read them back. canceledOnTouchOutsideSet tells
 * whether the outside-touch flag was ever set.
 */
package app.dialogs;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** The app's bottom sheets: the voice sheets and the rate, pitch and volume sheet. */
public final class SheetDialog extends BottomSheetDialog {
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public boolean canceledOnTouchOutsideSet;

    public SheetDialog(Context context) {
        super(context);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        canceledOnTouchOutside = cancel;
        canceledOnTouchOutsideSet = true;
    }
}
