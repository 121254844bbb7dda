/*
 * Adapts a list of EngineInfo entries into rows that show each engine's app icon and label. Rows
 * are reused: the first inflation stores a RowViews in the view's tag, and later calls read it
 * back instead of searching the layout again.
 */
package app.voice.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.tts.EngineInfo;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import java.util.List;

public final class EngineListAdapter extends ArrayAdapter {
    public final int layoutResId;
    public final List items;

    public EngineListAdapter(MainActivity activity, List list) {
        super(activity, R.layout.item_engine, list);
        this.layoutResId = R.layout.item_engine;
        this.items = list;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        RowViews rows;
        EngineInfo engine = (EngineInfo) this.items.get(position);
        if (view == null) {
            Context context = this.getContext();
            // Inflated without a parent, so the row root's layout params are not applied by one.
            View inflated = LayoutInflater.from(context).inflate(this.layoutResId, null);
            rows = new RowViews();
            rows.root = inflated;
            rows.icon = inflated.findViewById(android.R.id.icon);
            rows.title = inflated.findViewById(android.R.id.text1);
            inflated.setTag(rows);
            view = inflated;
        } else {
            rows = (RowViews) view.getTag();
        }
        if (engine != null) {
            Context context = this.getContext();
            PackageManager pm = context.getPackageManager();
            try {
                // engine.name is looked up as an installed package. If it is not found, the stack
                // trace is printed and the icon view is left unchanged, while the label is still
                // set.
                Drawable icon = pm.getApplicationIcon(engine.name);
                rows.icon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            rows.title.setText(engine.label);
            rows.root.setVisibility(View.VISIBLE);
        } else {
            // A null entry hides the row with INVISIBLE, which keeps its space in the list.
            rows.root.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}
