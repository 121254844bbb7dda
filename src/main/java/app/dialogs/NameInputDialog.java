/*
 * Builds a TextInputLayout around a single-line TextInputEditText as the dialog's only view and
 * adds OK and cancel buttons with no listeners of their own. After the dialog is shown, the OK
 * button's click handling is replaced by this class's onClick, which checks the text and decides
 * whether to close.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.nortetra.talkit.R;

import app.handlers.TaggedDispatcher;

/**
 * A dialog asking for one line of text. OK hands a text that the validator accepts to the
 * listener and closes; any other text keeps the dialog open with an error.
 */
public final class NameInputDialog extends AlertDialog implements View.OnClickListener {
    public InputValidator validator;
    public TaggedDispatcher listener;
    public final Object inputLayout;
    public final Object editText;

    public NameInputDialog(Context context) {
        super(context);
        TextInputLayout layout = new TextInputLayout(getContext());
        TextInputEditText input = new TextInputEditText(layout.getContext());
        input.setSingleLine(true);
        layout.addView(input);
        inputLayout = layout;
        editText = input;
        // The four numbers are the left, top, right and bottom spacing around the input field, in
        // pixels.
        setView(layout, 48, 16, 48, 0);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.action_cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void show() {
        // getButton returns the button only after the dialog is shown, so the listener must be set
        // after super.show().
        super.show();
        // A View listener set straight on the button replaces AlertDialog's own handling, which
        // would close the dialog on any click. This lets invalid text keep it open.
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed before it is checked and handed on, so the listener never gets
        // leading or trailing spaces.
        String text = ((EditText) editText).getText().toString().trim();
        // With no validator, any text is accepted, even an empty one.
        if (validator != null && !validator.isValid(text)) {
            ((TextInputLayout) inputLayout).setError(getContext().getString(R.string.msg_invalid_name));
            return;
        }
        // The dialog is closed before the listener is called, so the listener runs with the dialog
        // already gone.
        dismiss();
        if (listener != null) {
            listener.onTextEntered(text);
        }
    }
}
