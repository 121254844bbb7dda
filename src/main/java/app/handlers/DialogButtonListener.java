/*
 * Handles clicks on a SeekBarDialog's buttons, chosen by which. 0 resets the three sliders to the
 * AppSettings rate, pitch and volume defaults, 1 passes the slider values to the dialog's callback
 * and closes it, and any other value just closes it.
 */
package app.handlers;

import android.view.View;

import app.core.AppSettings;

public final class DialogButtonListener implements View.OnClickListener {

    public final int which;
    public final SeekBarDialog dialog;

    public DialogButtonListener(final SeekBarDialog owner, final int type) {
        this.which = type;
        this.dialog = owner;
    }

    @Override
    public final void onClick(final View someView) {
        switch (this.which) {
            case 0: {
                // Reset all three sliders to 100
                final var dialog = this.dialog;
                // Without a callback the reset is skipped; case 1 likewise keeps the dialog open
                // when the callback is null, so only the default branch closes it then.
                if (dialog.callback != null) {
                    dialog.sliderFirst.setValue(AppSettings.DEFAULT_RATE);
                    dialog.sliderSecond.setValue(AppSettings.DEFAULT_PITCH);
                    dialog.sliderThird.setValue(AppSettings.DEFAULT_VOLUME);
                }
                return;
            }

            case 1: {
                // Hand the slider values to the callback and close the dialog
                final var dialog = this.dialog;
                final var callback = dialog.callback;
                if (callback != null) {
                    // Values are passed in the order first, second, third, matching the rate,
                    // pitch and volume defaults that case 0 restores.
                    callback.apply(dialog.sliderFirst.getValue(), dialog.sliderSecond.getValue(), dialog.sliderThird.getValue());
                    dialog.dismiss();
                }
                return;
            }

            default:
                this.dialog.dismiss();
        }
    }
}
