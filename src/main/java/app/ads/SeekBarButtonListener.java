/*
 * Moves a MySeekBar's inner seek bar by one step when a button is clicked, with mode choosing the
 * direction.
 */
package app.ads;

public final class SeekBarButtonListener implements android.view.View.OnClickListener {

    public final int mode;
    public final com.nortetra.widget.MySeekBar seekBar;

    public SeekBarButtonListener(com.nortetra.widget.MySeekBar seekBar, int type) { this.mode = type; this.seekBar = seekBar; }

    @Override
    public final void onClick(android.view.View sourceView) {
        // Mode 0 decreases and any other mode increases; progress stays within 0 to maxValue -
        // minValue, so with min 8 and max 30 increases stop at progress 22.
        switch (this.mode) { case 0: /* decrease */ {
                int progressValue = this.seekBar.seekBar.getProgress();
                if (progressValue > 0) this.seekBar.seekBar.setProgress(progressValue - 1);
            } break; default: /* increase */ {
                int progressValue = this.seekBar.seekBar.getProgress();
                if (progressValue < this.seekBar.maxValue - this.seekBar.minValue) this.seekBar.seekBar.setProgress(progressValue + 1);
            } break; }
    }
}
