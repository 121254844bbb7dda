/*
 * Binds the list of VoicePreset entries to preset rows. The four listeners are created once and
 * shared by every row. Each bind writes the preset name into the tags of the row, delete and play
 * views, so the shared listeners can tell which preset was clicked.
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
import java.util.Locale;

public final class PresetAdapter extends RecyclerView.Adapter {
    public final List presets;
    public final PresetActionListener deleteListener = new PresetActionListener(this, 0);
    public final PresetActionListener playListener = new PresetActionListener(this, 1);
    public final PresetActionListener applyListener = new PresetActionListener(this, 2);
    public final PresetLongClickListener longClickListener = new PresetLongClickListener(this);
    /**
     * Cast to VoiceListFragment by the listeners.
     */
    public final PresetListener host;

    public PresetAdapter(ArrayList list, PresetListener host) {
        this.presets = list;
        this.host = host;
    }

    public final int getItemCount() {
        return this.presets.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PresetViewHolder vh = (PresetViewHolder) holder;
        VoicePreset p = (VoicePreset) this.presets.get(position);
        String name = p.name;
        vh.nameView.setText(name);
        // Each value is right-aligned in three characters and separated by em spaces, e.g. rate
        // 100, pitch 50 and volume 8 give "Speech rate: 100", "Pitch:  50" and "Volume:   8".
        String details = String.format(Locale.US, "Speech rate: %3d\u2003Pitch: %3d\u2003Volume: %3d", p.speechRate, p.pitch, p.volume);
        vh.detailsView.setText(details);
        String tag = p.name;
        vh.itemView.setTag(tag);
        vh.deleteButton.setTag(tag);
        vh.deleteButton.setOnClickListener(deleteListener);
        vh.playButton.setTag(tag);
        vh.playButton.setOnClickListener(playListener);
        // A tap on the row applies the preset, and a long press opens the slider editor.
        vh.itemView.setOnClickListener(applyListener);
        vh.itemView.setOnLongClickListener(longClickListener);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View inflated = LayoutInflater.from(context).inflate(R.layout.item_preset, parent, false);
        return new PresetViewHolder(inflated);
    }
}
