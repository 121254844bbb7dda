package app.handlers;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** A helper dialog over the editor, closed by the editor's first edit. */
public final class EditorDialog extends AlertDialog {
    public EditorDialog(Context context) {
        super(context);
    }
}
