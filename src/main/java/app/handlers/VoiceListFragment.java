/*
 * Lists saved voice presets in a single-column RecyclerView backed by items. The list starts empty
 * and a background WorkTask is started to fill it. updateEmptyState switches between the list and
 * a placeholder view. A static weak reference exposes the live instance and is cleared only by the
 * instance that set it.
 */
package app.handlers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import app.tasks.AsyncTaskRunner;
import app.voice.ui.PresetAdapter;
import app.voice.ui.PresetListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VoiceListFragment extends Fragment implements PresetListener {
    public static WeakReference instance;

    public RecyclerView recyclerView;
    public View emptyView;
    public PresetAdapter adapter;
    /**
     * Shared with PresetAdapter. Code that changes it, such as ItemUpdater, also notifies the
     * adapter.
     */
    public ArrayList items;
    /**
     * When set at the time the view is destroyed, the activity is told to stop speaking.
     */
    public boolean pendingUpdate = false;

    public ImageView icon;
    public MenuItem menuItem;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_voicelist, container, false);
        emptyView = rootView.findViewById(R.id.null_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        final Context context = rootView.getContext();
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        items = new ArrayList();
        adapter = new PresetAdapter(items, this);
        recyclerView.setAdapter(adapter);

        // The list stays empty until the WorkTask started below adds items.
        items.clear();
        adapter.notifyDataSetChanged();
        new AsyncTaskRunner().execute(new WorkTask(2, this));

        // The menu provider is active only while the view lifecycle is at least RESUMED, and is
        // removed when the view is destroyed.
        requireActivity().addMenuProvider(new MenuCallback(2, this),
                getViewLifecycleOwner(), Lifecycle.State.RESUMED);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        if (instance != null && instance.get() == this) {
            instance.clear();
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Drops the icon reference so it does not outlive the view.
        icon = null;
        if (pendingUpdate) {
            ((MainActivity) requireActivity()).stopSpeaking(true);
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).toolbar.setSubtitle(R.string.nav_voicelist);
    }

    public final void updateEmptyState() {
        // For example, zero items shows the placeholder and hides the list, while one or more
        // items does the reverse.
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
         } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public final void tintAlertIcon(SeekBarDialog dialog) {
        int aId = androidx.appcompat.R.id.alertTitle;
        if (aId > 0) {
            // Returns null until the dialog's title view exists, and then no icon is set.
            TextView alertTitle = dialog.findViewById(aId);
            if (alertTitle != null) {
                Drawable drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.android_icon);
                if (drawable != null) {
                    // The icon is tinted with the title's default text color so it matches the
                    // current theme.
                    int on = alertTitle.getTextColors().getDefaultColor();
                    DrawableCompat.setTint(drawable, on);
                    dialog.setIcon(drawable);
                }
            }
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate and cleared by this instance in onDestroy.
        instance = new WeakReference<>(this);
    }

}
