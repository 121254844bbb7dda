/*
 * When playback ends, releases and clears the owning fragment's MediaPlayer if it is still set,
 * marks the fragment as not started and restores the play icon.
 */
package app.speech;

import android.media.MediaPlayer;

import com.nortetra.talkit.R;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final TtsFragment owner;

    public PlaybackCompletionListener(TtsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        TtsFragment o = owner;
        if (o.player != null) {
            o.player.reset();
            o.player.release();
            o.player = null;
        }
        o.started = false;
        o.playButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
    }
}
