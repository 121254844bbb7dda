/*
 * Caches the views of one preset row, found once by id when the holder is created.
 */
package app.voice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.talkit.R;

public final class PresetViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView detailsView;
    public final ImageView playButton;
    public final ImageView deleteButton;
    /**
     * Holds the same view as the inherited itemView, which it hides. PresetAdapter tags it with
     * the preset name and sets its click handlers.
     */
    public final View itemView;

    public PresetViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.nameView = itemView.findViewById(R.id.text_preset_name);
        this.detailsView = itemView.findViewById(R.id.text_preset_details);
        this.playButton = itemView.findViewById(R.id.button_preset_play);
        this.deleteButton = itemView.findViewById(R.id.button_preset_delete);
    }
}
