package app.voice.ui;

import com.nortetra.talkit.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class VoiceAdapter extends RecyclerView.Adapter {
    public final List voices;

    public VoiceAdapter(ArrayList voices) {
        this.voices = voices;
    }

    public final int getItemCount() {
        return this.voices.size();
    }

    /**
     * Binds flag, name and description; the name also becomes the content description that a long
     * press copies.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoiceViewHolder vh = (VoiceViewHolder) holder;
        PresetEntry voice = (PresetEntry) this.voices.get(position);
        vh.voice = voice;
        int flagId = vh.voice.flagResId;
        vh.flagView.setImageResource(flagId);
        String name = vh.voice.name;
        vh.nameView.setText(name);
        String desc = vh.voice.description;
        vh.descriptionView.setText(desc);
        String cd = vh.voice.name;
        vh.itemView.setContentDescription(cd);
        // Setting a new listener replaces the one left on a recycled row.
        vh.itemView.setOnLongClickListener(new CopyDescriptionListener());
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View inflated = LayoutInflater.from(context).inflate(R.layout.item_url, parent, false);
        return new VoiceViewHolder(inflated);
    }
}
