/*
 * Applies the rate, pitch and volume seek bar values of a settings sheet when its apply button is
 * clicked, then closes the sheet. The activity must be a MainActivity, because onClick casts it to
 * call applyVoiceSettings.
 */
package app.handlers;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.SheetDialog;

import com.nortetra.talkit.MainActivity;
import com.nortetra.widget.MySeekBar;

// defines a click handler
public final class ApplyValuesListener implements View.OnClickListener {

    public final FragmentActivity activity;
    public final MySeekBar first;
    public final MySeekBar second;
    public final MySeekBar third;
    public final SheetDialog dialog;

    public ApplyValuesListener(FragmentActivity activity, MySeekBar skbrRate, MySeekBar skbrPitch, MySeekBar skbrVolume, SheetDialog dialog) {
        this.activity =activity;
        this.first =skbrRate;
        this.second =skbrPitch;
        this.third =skbrVolume;
        this.dialog=dialog;
    }

    @Override
    public final void onClick(View v) {
        ((MainActivity) this.activity).applyVoiceSettings(first.getValue(), second.getValue(), third.getValue());
        // The sheet is dismissed only after applyVoiceSettings returns, so an exception there
        // leaves the sheet open.
        dialog.dismiss();
    }
}
