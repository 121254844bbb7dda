package app.voice.ui;

import com.nortetra.talkit.R;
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
        this.flagView = itemView.findViewById(R.id.image_flag);
        this.nameView = itemView.findViewById(R.id.text_url);
        this.descriptionView = itemView.findViewById(R.id.text_url_description);
    }
}
