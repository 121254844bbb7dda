package app.voice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row views for one preset, looked up once here so binding does not search the view tree again.
 */
public final class PresetViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView detailsView;
    public final ImageView playButton;
    public final ImageView deleteButton;
    public final View itemView;

    public PresetViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.nameView = itemView.findViewById(2131231267);
        this.detailsView = itemView.findViewById(2131231265);
        this.playButton = itemView.findViewById(2131230961);
        this.deleteButton = itemView.findViewById(2131230958);
    }
}
