package app.voice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.talkit.R;

/**
 * Row views for one server address; url holds the entry last bound and is replaced on every bind.
 */
public final class ServerUrlViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final ImageView flagView;
    public final TextView descriptionView;
    public ServerUrl url;
    public final View itemView;

    public ServerUrlViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        this.flagView = itemView.findViewById(R.id.image_flag);
        this.nameView = itemView.findViewById(R.id.text_url);
        this.descriptionView = itemView.findViewById(R.id.text_url_description);
    }
}
