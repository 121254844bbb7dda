/*
 * Shows ServerUrl rows from the list passed to the constructor. The list is stored as given, so
 * later changes to it belong to the caller, who must notify the adapter. Each row's holder finds
 * its views once. Each bind fills the views and sets a long-press listener that copies the
 * address.
 */
package app.voice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.talkit.R;

import java.util.ArrayList;
import java.util.List;

public final class ServerUrlAdapter extends RecyclerView.Adapter {
    public final List urls;

    public ServerUrlAdapter(ArrayList urls) {
        this.urls = urls;
    }

    public final int getItemCount() {
        // The row count always follows the current size of the shared list.
        return this.urls.size();
    }

    /**
     * Binds flag, name and description; the name also becomes the content description that a long
     * press copies.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServerUrlViewHolder vh = (ServerUrlViewHolder) holder;
        ServerUrl url = (ServerUrl) this.urls.get(position);
        vh.url = url;
        int flagId = vh.url.flagResId;
        vh.flagView.setImageResource(flagId);
        String name = vh.url.name;
        vh.nameView.setText(name);
        String desc = vh.url.description;
        vh.descriptionView.setText(desc);
        String cd = vh.url.name;
        vh.itemView.setContentDescription(cd);
        // Setting a new listener replaces the one left on a recycled row.
        vh.itemView.setOnLongClickListener(new CopyDescriptionListener());
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The parent is passed so the row gets its layout params, but with attachToRoot false,
        // because RecyclerView adds the row itself.
        View inflated = LayoutInflater.from(context).inflate(R.layout.item_url, parent, false);
        return new ServerUrlViewHolder(inflated);
    }
}
