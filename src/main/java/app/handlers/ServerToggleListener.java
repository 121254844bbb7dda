package app.handlers;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import java.util.Collections;

/**
 * Starts the web server when the switch is turned on and stops it when the switch is turned off.
 */
public final class ServerToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final ServerSettingsFragment owner;

    public ServerToggleListener(final ServerSettingsFragment fragment) { // Initialize the listener with the fragment that owns this toggle switch
        this.owner = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        boolean success;
        final var fragment = this.owner;
        if (isChecked) { // The toggle switch is turned on
            // The port stays locked while the server runs, and it is re-enabled on any failure
            // below.
            fragment.portField.setEnabled(false);
            int newPort = 0;
            try {
                newPort = Integer.parseInt(fragment.portField.getText().toString());
                // Accepts 0 or 1024 to 65535. For example, 80 and 70000 are rejected and 8080 is
                // accepted.
                if (newPort == 0 || (newPort >= 1024 && newPort <= 65535)) {
                    success = true;
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_port_invalid), Toast.LENGTH_SHORT).show();
                    success = false;
                }
            } catch (Exception ex) {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.msg_port_invalid), Toast.LENGTH_SHORT).show();
                success = false;
            }
            if (success) { // Attempt to start the server on the specified port
                try {
                    final var activity = (MainActivity) fragment.requireActivity();
                    final var service = activity.service;
                    // Stays false when no service is bound.
                    success = false;
                    if (service != null) {
                        try {
                            success = service.startServer(newPort); // Start the server and check if it was successful
                        } catch (Exception e) {
                            activity.showToast(e.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(fragment.getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    success = false;
                }
            } else {
                success = false;
            }
            if (success) {
                fragment.listContainer.setVisibility(View.VISIBLE);
                fragment.entries.addAll(((MainActivity) fragment.getActivity()).getServerUrls());
                // Entries are ordered by DescendingCountComparator, so they must be ServerUrl
                // objects.
                Collections.sort(fragment.entries, DescendingCountComparator.INSTANCE);
                fragment.adapter.notifyDataSetChanged();
            } else { // The server failed to start, so re-enable the port field and revert the toggle button state
                fragment.portField.setEnabled(true);
                // Unchecking fires this listener again with isChecked false, which runs the stop
                // branch and resets the list.
                buttonView.setChecked(false);
            }
        } else { // The toggle switch is turned off, so stop the server
            final var service = ((MainActivity) fragment.requireActivity()).service;
            if (service != null) {
                try {
                    // The server is static, so stopping it affects every screen that uses
                    // TalkItService.
                    final var server = TalkItService.server;
                    if (server != null) { // If a server instance is currently running, shut it down and clear the reference
                        server.stop();
                        // The reference is cleared only after stop returns without throwing.
                        TalkItService.server = null;
                        service.updateState(null, TalkItService.state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The UI is reset even when no service is bound or stopping fails.
            fragment.portField.setEnabled(true);
            fragment.entries.clear();
            fragment.adapter.notifyDataSetChanged();
            fragment.listContainer.setVisibility(View.INVISIBLE);
        }
    }
}
