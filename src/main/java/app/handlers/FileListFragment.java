package app.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.AsyncTaskRunner;
import app.voice.ui.TextFileAdapter;
import app.voice.ui.VoiceEntry;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A fragment that lists the text files saved in the app's internal storage.
 */
public class FileListFragment extends Fragment {

    /**
     * Holds the most recently created instance. It is cleared in onDestroy so the static field
     * does not keep a destroyed fragment reachable.
     */
    static public WeakReference instance;

    public boolean hasPendingReload = false;
    public int selectedPosition = RecyclerView.NO_POSITION;

    public View emptyView;
    public RecyclerView recyclerView;
    public TextFileAdapter adapter;
    public ArrayList<VoiceEntry> files;
    public ImageView imageView;
    public MenuItem menuItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final var rootView = inflater.inflate(R.layout.fragment_presetlist, container, false); // Inflate the XML layout for this fragment
        emptyView = rootView.findViewById(R.id.vEmpty); // Cache references to frequently accessed UI components
        recyclerView = rootView.findViewById(R.id.vList);
        // A new list is made for each view, and the adapter renders this same object, so additions
        // show after notifyDataSetChanged.
        files = new ArrayList<>(16);
        adapter = new TextFileAdapter();adapter.items = files;
        recyclerView.setAdapter(adapter);
        adapter.host = new TaggedDispatcher(0, this); // Assign a dispatcher that forwards item events to this fragment
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1)); // Create a single-column grid layout manager so each item occupies the full width
        final var menuProvider = new MenuCallback(0, this);
        // The menu is bound to the view lifecycle and shown only while the fragment is RESUMED.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
        files.clear();
        adapter.notifyDataSetChanged();
        AsyncTaskRunner s_taskRunner = new AsyncTaskRunner(); // Create and execute a background task runner to load the file data
        // Kind 0 fills files off the main thread, then refreshes the adapter and toggles the empty
        // view.
        s_taskRunner.execute(new WorkTask(0, this));
        return rootView;
    }

    @Override
    public final void onDestroy() {
        Reference reference = instance;
        if (reference != null && reference.get() == this) {
            reference.clear();
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        imageView = null;
        // Speech stops when the view goes away only while a reload is pending.
        if (this.hasPendingReload)
            ((MainActivity) requireActivity()).stopSpeaking(true);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).toolbar.setSubtitle(R.string.title_presets);
    }
}
