/*
 * Dialog fragment for the built-in web server, showing the port, an on/off switch and, while the
 * server runs, a list of its URLs. onCreateView reads the running state and port from
 * TalkItService statics to set up the views. The switch hands starting and stopping to a
 * ServerToggleListener, which also fills entries and shows the list, and onResume syncs the switch
 * with the server's state again.
 */
package app.handlers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.voice.ui.ServerUrlAdapter;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import java.util.ArrayList;

public class ServerSettingsFragment extends DialogFragment {

    /**
     * Created once in the constructor; it reads this fragment's view fields, so it must fire only
     * after onCreateView has set them.
     */
    final public ServerToggleListener toggleListener;
    public EditText portField;
    public SwitchCompat enableSwitch;
    public RecyclerView recyclerView;
    public LinearLayout listContainer;
    /**
     * Shared with the adapter; the toggle listener sorts it with DescendingCountComparator, so it
     * must hold only ServerUrl objects.
     */
    public ArrayList entries;
    public ServerUrlAdapter adapter;

    // Creates an instance of the server settings dialog fragment.
    public ServerSettingsFragment() {
        toggleListener = new ServerToggleListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_webserver, container, false);
        this.portField = (EditText) rootView.findViewById(R.id.edit_port);
        this.enableSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_enable);
        this.listContainer = (LinearLayout) rootView.findViewById(R.id.container_list);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.vList);
        var running = TalkItService.isServerRunning();
        portField.setText(String.valueOf(TalkItService.serverPort));
        enableSwitch.setChecked(running);
        // The port can be edited only while the server is stopped.
        portField.setEnabled(!running);
        this.entries = new ArrayList<>(4);
        this.adapter = new ServerUrlAdapter(this.entries);
        if (running) {
            // Entries added here keep the order getServerUrls returns; only the toggle path sorts
            // them.
            this.entries.addAll(((MainActivity) this.requireActivity()).getServerUrls());
            this.adapter.notifyDataSetChanged();
            this.listContainer.setVisibility(View.VISIBLE);
        }
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setAdapter(this.adapter);
        // Start or stop the server when the switch is toggled
        this.enableSwitch.setOnCheckedChangeListener(toggleListener);
        return rootView;
    }

    // Updates the toolbar subtitle and the switch state according to the current server status
    @Override
    public final void onResume() {
        super.onResume();
        ((MainActivity) requireActivity()).toolbar.setSubtitle(R.string.title_web_server);
        // setChecked calls toggleListener when the state changes, so if the server stopped while
        // the fragment was paused, the listener runs its stop branch here.
        enableSwitch.setChecked(TalkItService.isServerRunning());
    }
}
