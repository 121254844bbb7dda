/*
 * Shows the flat list built by MainClickListener as collapsible groups. Entries without a compat
 * are language headers, and entries with one are voices that point back to their header through
 * index. Collapsing removes no rows: hidden voices are bound as gone, zero-size views. toggleGroup
 * flips a header's enabled flag and rebinds the header and its voices.
 */
package app.handlers;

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

import app.voice.ui.VoiceState;

import com.nortetra.compat.VoiceCompat;
import com.nortetra.talkit.R;

import java.util.ArrayList;

/**
 * define custom adapter with 2 types and layouts
 */
public final class VoiceListAdapter extends RecyclerView.Adapter{

    public final ArrayList<VoiceState> items;
    public final float padding;
    /**
     * One instance serves every row; onBindViewHolder tags each row's view with its position.
     */
    public final ActionClickListener clickListener =new ActionClickListener(1,this);
    public VoiceSelectListener selectListener;

    public VoiceListAdapter(Context ctx, ArrayList<VoiceState> list) {
        this.items=list;
        Resources r =ctx.getResources();
        // 16 dp in pixels for the current display, used as the side margins of voice rows; e.g. a
        // density of 2.625 gives 42.
        this.padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
        ResourcesCompat.getColor(r, R.color.colorAccent, ctx.getTheme());
    }

    // toggle the group's "enabled" state and refresh the group and its child items
    public static void toggleGroup(VoiceListAdapter adapter, int index){
        boolean current =adapter.items.get(index).enabled;
        adapter.items.get(index).enabled =!current;
        // count the child items of the group
        int childCount =0;
        int len=adapter.items.size();
        // Children sit directly after their group, so counting stops at the first group or foreign
        // entry. For example, toggling index 3 with voices at 4, 5 and 6 and a group at 7
        // refreshes positions 3 to 6.
        for(int i=index+1;i<len;i++){
            VoiceState vs =adapter.items.get(i);
            if(vs.compat !=null && vs.index==index){
                childCount++;
                continue;
            }
            break;
        }
        adapter.notifyItemRangeChanged(index, 1+childCount);
    }

    @Override // 1 for voice items, 0 for group items
    public final int getItemViewType(int i) {
        return this.items.get(i).compat !=null?1:0;
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_item, parent,false);
                ItemViewHolder holder1 = new ItemViewHolder(view);
                holder1.root =view;
                holder1.title=view.findViewById(android.R.id.text1);
                holder1.icon=view.findViewById(android.R.id.icon);
                return holder1;
            case 1:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_item_child, parent,false);
                VoiceViewHolder holder2 = new VoiceViewHolder(view2);
                holder2.root =view2;
                holder2.title=view2.findViewById(android.R.id.text1);
                holder2.statusIcon=view2.findViewById(android.R.id.icon1);
                holder2.badgeIcon=view2.findViewById(android.R.id.icon2);

                return holder2;
            default:
                // getItemViewType returns only 0 or 1, so this branch is not reached.
                return null;
        }
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VoiceState vs =this.items.get(i);
        viewHolder.itemView.setTag(i);
        if(viewHolder.getItemViewType()==0){
            ItemViewHolder holder1 =(ItemViewHolder) viewHolder;
            holder1.title.setText(vs.preset.label);
            if(vs.enabled){
                holder1.icon.setImageResource(R.drawable.expanded);
                // An expanded header uses the same background as its voice rows.
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#40808080"));
            }
            else{
                holder1.icon.setImageResource(R.drawable.collapsed);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        else{
            // do not display subitems in a disabled group
            VoiceState vs1 =this.items.get(vs.index);
            if(!vs1.enabled){
                viewHolder.itemView.setVisibility(View.GONE);
                // A collapsed group's voice still takes a holder, so it is hidden and given zero
                // size instead of being removed. Returning here also leaves it without a click
                // listener.
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                viewHolder.itemView.setOnClickListener(null);
                return;
            }
            VoiceViewHolder holder2 =(VoiceViewHolder) viewHolder;
            VoiceCompat compat =vs.compat;
            holder2.title.setText(compat.name);

            int visibility=View.VISIBLE;
            holder2.statusIcon.setVisibility(compat.selected?View.VISIBLE:View.INVISIBLE);

            boolean show =false;
            if(compat.features.contains("notInstalled")){
                // The badge shows for a voice whose features include notInstalled, unless that
                // voice is selected.
                show =!compat.selected;
            }
            visibility=show?View.VISIBLE:View.INVISIBLE;
            holder2.badgeIcon.setVisibility(visibility);
            viewHolder.itemView.setBackgroundColor(Color.parseColor("#40808080"));
            // custom layout params
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Fresh params are needed because a
            // recycled holder may still carry the zero size set while its group was collapsed.
            ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(-1, -2);
            int dp = (int)this.padding;

            margins.setMargins(dp, 0, dp, 0);
            viewHolder.itemView.setLayoutParams(margins);
        }
        viewHolder.itemView.setOnClickListener(clickListener);
    }
}
