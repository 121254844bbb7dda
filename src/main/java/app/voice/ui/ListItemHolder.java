/*
 * Row holder for the text-file list. Its views are assigned by TextFileAdapter.onCreateViewHolder,
 * not by this constructor, so they stay null until then.
 */
package app.voice.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListItemHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView deleteButton;
    public ImageView playButton;

    public ListItemHolder(View itemView) {
        super(itemView);
    }
}
