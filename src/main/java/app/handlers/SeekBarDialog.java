/*
 * Dialog with three MySeekBar sliders and apply, test and cancel buttons, holding an ItemUpdater
 * that DialogButtonListener calls. onCreate registers the buttons with a DismissListener, then
 * show replaces each button's click listener with a DialogButtonListener. From then on that
 * listener decides whether a click closes the dialog.
 */
package app.handlers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.nortetra.talkit.R;
import com.nortetra.widget.MySeekBar;

public final class SeekBarDialog extends AlertDialog {

    public final ItemUpdater callback;
    /**
     * Given to all three setButton calls; it is the handler only until show sets view click
     * listeners on the buttons.
     */
    public final DismissListener buttonListener = new DismissListener(1);
    public MySeekBar sliderFirst;
    public MySeekBar sliderSecond;
    public MySeekBar sliderThird;

    public SeekBarDialog(final FragmentActivity activity, ItemUpdater updater) {
        super(activity, R.style.AppTheme_Dark_Dialog);
        this.callback = updater;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // Neither back nor touches outside close it, so the dialog ends only through its buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        final var layoutView = getLayoutInflater().inflate(R.layout.dlg_sliders3, null);
        this.sliderFirst = (MySeekBar) layoutView.findViewById(R.id.seekBar111);
        this.sliderSecond = (MySeekBar) layoutView.findViewById(R.id.seekBar112);
        this.sliderThird = (MySeekBar) layoutView.findViewById(R.id.seekBar113);
        final var positive = getContext().getString(R.string.action_apply);
        final var listener = this.buttonListener;
        setButton(DialogInterface.BUTTON_POSITIVE, positive, listener);
        final var neutral = getContext().getString(R.string.action_test);
        setButton(DialogInterface.BUTTON_NEUTRAL, neutral, listener);
        final var negative = getContext().getString(R.string.action_cancel);
        setButton(DialogInterface.BUTTON_NEGATIVE, negative, listener);
        setView(layoutView);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void show() {
        // getButton returns buttons only after the dialog has been created, so super.show must run
        // first.
        super.show();
        // Neutral gets 0 (reset sliders), positive gets 1 (apply and close) and negative gets 2
        // (close).
        getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new DialogButtonListener(this, 0));
        getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DialogButtonListener(this, 1));
        getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DialogButtonListener(this, 2));
    }
}
