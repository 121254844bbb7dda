/*
 * Holds a child voice row for LanguageListAdapter. The adapter's onCreateViewHolder fills rootView
 * and titleView after construction.
 */
package app.speech;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChildViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView titleView;

    public ChildViewHolder(View view) {
        super(view);
    }
}
