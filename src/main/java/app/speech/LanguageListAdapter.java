/*
 * Shows the voice list as a flat RecyclerView list of expandable groups. Items with groupIndex -1
 * are group rows. Every other item is a child whose groupIndex is the list position of its group
 * row, and it is drawn only while that group's checked flag is set. toggleItem flips a group's
 * flag and has RecyclerView rebind the group and the children after it, and onBindViewHolder then
 * shows or collapses them. Visible rows share one click listener and carry their position as the
 * view tag.
 */
package app.speech;

import app.handlers.ActionClickListener;
import app.handlers.VoiceSelectListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.talkit.R;

import java.util.ArrayList;

public final class LanguageListAdapter extends RecyclerView.Adapter {
    public final ArrayList<OnlineVoice> items;
    /**
     * This type is app.handlers.ActionClickListener. The single-type import takes precedence over
     * the same-named class in this package, so the (3, this) constructor belongs to that class and
     * not to app.speech's.
     */
    public final ActionClickListener clickListener = new ActionClickListener(3, this);
    public final float padding;
    /**
     * app.speech.ActionClickListener assigns this each time the voice sheet opens.
     */
    public VoiceSelectListener selectionListener;

    public LanguageListAdapter(Context context, ArrayList<OnlineVoice> items) {
        this.items = items;
        Resources resources = context.getResources();
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this converts 16dp to pixels, for example 32.0
        // at density 2.0. It becomes the side margin of child rows.
        this.padding = TypedValue.applyDimension(1, 16.0f, resources.getDisplayMetrics());
        ResourcesCompat.getColor(resources, R.color.colorAccent, context.getTheme());
    }

    // Expands or collapses a group and refreshes it with its child rows
    public static void toggleItem(LanguageListAdapter adapter, int pos) {
        // Children must directly follow their group. The scan starts at pos + 1, stops at the
        // first row that is a group or belongs to another group, and counts the group row itself
        // in i2.
        int startIndex = pos + 1;
        boolean checked = adapter.items.get(pos).checked;

        adapter.items.get(pos).checked = !checked;

        ArrayList<OnlineVoice> arrayList = adapter.items;
        int i = startIndex;
        int i2 = 1;
        while (i < arrayList.size() && arrayList.get(i).groupIndex != -1 && arrayList.get(i).groupIndex == pos) {
            i2++;
            i++;
        }
        // For example, a group at 4 with children at 5, 6 and 7 gives i2 = 4, so positions 4 to 7
        // are rebound with the new flag.
        adapter.notifyItemRangeChanged(pos, i2);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Group rows (-1) map to type 0 and children to type 1, matching the holders made in
        // onCreateViewHolder.
        return (this.items.get(position).groupIndex != -1) ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArrayList<OnlineVoice> items = this.items;
        OnlineVoice voice = items.get(position);
        holder.itemView.setTag(Integer.valueOf(position));
        if (holder.getItemViewType() == 0) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            groupViewHolder.labelView.setText(voice.label);
            // An expanded group shows the collapsed drawable on a tinted background; a closed one
            // shows the expanded drawable on a transparent background (0).
            if (voice.checked) {
                groupViewHolder.iconView.setImageResource(R.drawable.collapsed);
                // #40808080 is ARGB: mid gray at alpha 0x40, about a quarter opaque.
                holder.itemView.setBackgroundColor(Color.parseColor("#40808080"));
            } else {
                groupViewHolder.iconView.setImageResource(R.drawable.expanded);
                holder.itemView.setBackgroundColor(0);
            }
        } else {
            // Child rows are only shown while their group is expanded
            if (items.get(voice.groupIndex).checked) {
                ((ChildViewHolder) holder).titleView.setText(voice.label);
                holder.itemView.setBackgroundColor(Color.parseColor("#40808080"));
                // Views are recycled, so a visible child must undo any earlier hidden binding.
                // Here 0 is View.VISIBLE, and the layout params are rebuilt below.
                holder.itemView.setVisibility(0);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and the converted padding becomes
                // the left and right margins.
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
                int padding = (int) this.padding;
                layoutParams.setMargins(padding, 0, padding, 0);
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                // 8 is View.GONE. The zero-size params remove the row's space, and the cleared
                // listener stops a hidden row from taking taps. The early return skips the shared
                // listener below.
                holder.itemView.setVisibility(8);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                holder.itemView.setOnClickListener(null);
                return;
            }
        }
        // Only group rows and visible child rows reach this line.
        holder.itemView.setOnClickListener(this.clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            if (viewType != 1) {
                // getItemViewType only yields 0 or 1, so this null is never returned.
                return null;
            }
            ChildViewHolder childViewHolder = new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_voice, parent, false));
            View view = childViewHolder.itemView;
            childViewHolder.rootView = view;
            childViewHolder.titleView = (TextView) view.findViewById(android.R.id.text1);
            return childViewHolder;
        }
        GroupViewHolder groupViewHolder = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language_group, parent, false));
        View view2 = groupViewHolder.itemView;
        groupViewHolder.rootView = view2;
        groupViewHolder.labelView = (TextView) view2.findViewById(android.R.id.text1);
        groupViewHolder.iconView = (ImageView) groupViewHolder.itemView.findViewById(android.R.id.icon);
        return groupViewHolder;
    }
}
