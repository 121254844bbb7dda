/*
 * Moves the rate, pitch and volume seek bars back to the AppSettings defaults. No settings are
 * written here; the values take effect only if apply is clicked afterwards.
 */
package app.handlers;

import android.view.View;

import app.core.AppSettings;

import com.nortetra.widget.MySeekBar;

// defines a click handler
public final class ResetSeekBarsListener implements View.OnClickListener {

    public final MySeekBar first;
    public final MySeekBar second;
    public final MySeekBar third;

    public ResetSeekBarsListener(MySeekBar skbrRate, MySeekBar skbrPitch, MySeekBar skbrVolume) {
        this.first =skbrRate;
        this.second =skbrPitch;
        this.third =skbrVolume;
    }

    @Override
    public final void onClick(View v) {
        this.first.setValue(AppSettings.DEFAULT_RATE);
        this.second.setValue(AppSettings.DEFAULT_PITCH);
        this.third.setValue(AppSettings.DEFAULT_VOLUME);
    }
}
