/*
 * Lists VoiceEntry items as rows with a title, a subtitle, and delete and play buttons. Each bind
 * creates three ActionClickListener instances for the entry, with codes 0, 1 and 2. These
 * listeners act only once the host dispatcher is set.
 */
package app.voice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.handlers.TaggedDispatcher;

import com.nortetra.talkit.R;

import java.util.List;

public final class TextFileAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case the list shows no rows.
     */
    public List items;
    public TaggedDispatcher host;

    public final int getItemCount() {
        List list = this.items;
        return list == null ? 0 : list.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItemHolder vh = (ListItemHolder) holder;
        VoiceEntry entry = (VoiceEntry) this.items.get(position);
        String title = entry.label;
        vh.titleView.setText(title);
        // Underscores in the key become line breaks, e.g. "x_y" shows as "x" over "y".
        String subtitle = entry.key.replace("_", "\n");
        vh.subtitleView.setText(subtitle);
        vh.deleteButton.setOnClickListener(new ActionClickListener(this, entry, 0));
        // The bound position goes into the play button's tag. The play handler compares it with
        // the fragment's selectedPosition to tell a stop from a new play.
        Integer index = Integer.valueOf(position);
        View badge = vh.playButton;
        badge.setTag(index);
        badge.setOnClickListener(new ActionClickListener(this, entry, 1));
        vh.itemView.setOnClickListener(new ActionClickListener(this, entry, 2));
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View inflated = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        ListItemHolder holder = new ListItemHolder(inflated);
        holder.titleView = (TextView) inflated.findViewById(R.id.text_file_title);
        holder.subtitleView = (TextView) inflated.findViewById(R.id.text_file_subtitle);
        holder.deleteButton = (ImageView) inflated.findViewById(R.id.button_file_delete);
        holder.playButton = (ImageView) inflated.findViewById(R.id.button_file_play);
        return holder;
    }

}
