package app.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// view holder for a voice item of the voices list
public final class VoiceViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public TextView title;
    /**
     * statusIcon marks the selected voice. badgeIcon marks a voice that is not installed and not
     * selected.
     */
    public ImageView statusIcon;
    public ImageView badgeIcon;
    public VoiceViewHolder(View v){
        super(v);
    }
}
