/*
 * Holds a group row for LanguageListAdapter. The constructor only passes the view to
 * RecyclerView.ViewHolder; the adapter fills rootView, iconView and labelView afterwards.
 */
package app.speech;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView iconView;
    public TextView labelView;

    public GroupViewHolder(View view) {
        super(view);
    }
}
