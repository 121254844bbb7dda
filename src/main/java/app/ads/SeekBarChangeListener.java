/*
 * Keeps a MySeekBar's derived state in step with its inner seek bar: each progress change
 * recomputes value, both buttons' enabled state, the value label and, when a listener is set, the
 * preview text size.
 */
package app.ads;

import android.widget.SeekBar;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    public final com.nortetra.widget.MySeekBar seekBar;

    public SeekBarChangeListener(com.nortetra.widget.MySeekBar seekBar) { this.seekBar = seekBar; }

    @Override
    public final void onProgressChanged(SeekBar sourceSeek, int programValue, boolean byUserTouch) {
        // Progress is an offset from minValue, so progress 4 with minValue 10 gives value 14.
        this.seekBar.value = this.seekBar.minValue + programValue;
        this.seekBar.decreaseButton.setEnabled(this.seekBar.value > this.seekBar.minValue);
        // At either end the matching button is disabled, e.g. value 30 with maxValue 30 disables
        // increase.
        this.seekBar.increaseButton.setEnabled(this.seekBar.value < this.seekBar.maxValue);
        this.seekBar.valueView.setText(String.format(this.seekBar.format, this.seekBar.value));
        // resize the preview text to the chosen size in sp
        if (this.seekBar.listener != null) ((app.preview.PreviewHolder)((app.preview.PreviewWrapper)this.seekBar.listener).target).previewText.setTextSize(2, this.seekBar.value);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar sourceSeek) { }

    @Override
    public final void onStopTrackingTouch(SeekBar sourceSeek) { }
}
