package app.handlers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// view holder for a group item of the voices list
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * These fields are filled by VoiceListAdapter.onCreateViewHolder, not by the constructor, and
     * stay null until then.
     */
    public View root;
    public TextView title;
    public ImageView icon;
    public ItemViewHolder(View v) {
        super(v);
    }
}
