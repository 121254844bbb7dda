package app.voice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row views for one voice; voice holds the entry last bound and is replaced on every bind.
 */
public final class VoiceViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final ImageView flagView;
    public final TextView descriptionView;
    public PresetEntry voice;
    public final View itemView;

    public VoiceViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.flagView = itemView.findViewById(2131230959);
        this.nameView = itemView.findViewById(2131231269);
        this.descriptionView = itemView.findViewById(2131231266);
    }
}
