/*
 * Dialog for the HTTP server run through TalkItService: a port field, an on/off switch and a list
 * of URLs where the server can be reached. onCreate takes a ServerViewModel scoped to the
 * activity. onCreateView finds and binds the views, shows the service port, and fills and shows
 * the address list from getServerAddresses only if the service is running. The switch sends its
 * clicks to the shared ClickHandler, and onResume resets the switch to the service's current
 * running state.
 */
package com.nortetra.talkit;

import handlers.ServerViewModel;
import handlers.ClickHandler;

import bindings.ServerViewBinding;

import server.ServerAddress;
import server.ServerAddressAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import webserver.TtsServerHandle;

public class FragmentTtsServer extends DialogFragment {
	/**
	 * Built with the number 2 and this fragment; onCreateView attaches it to the server switch.
	 */
	public final ClickHandler clickListener = new ClickHandler(2, this);

	/**
	 * Backing list shared with the adapter; items added to it show only after the adapter is
	 * notified.
	 */
	public ArrayList addresses;
	public ServerViewModel viewModel;
	public ServerViewBinding binding;
	public ServerAddressAdapter adapter;

	public static ArrayList getServerAddresses() {
		final ArrayList l = new ArrayList(4);

		TtsServerHandle h = TalkItService.server;
		if (h != null) {
			int port = h.socket == null ? -1 : h.socket.getLocalPort();
			try {
				Enumeration<NetworkInterface> fe = NetworkInterface.getNetworkInterfaces();
				while (fe.hasMoreElements()) {
					final NetworkInterface f = fe.nextElement();
					// Interfaces that are down are skipped.
					if (!f.isUp()) continue;
					String name = f.getName();
					// only known interface kinds are listed, each with its own icon
					int icon = 0;
					if (name.startsWith("wlan")) icon = R.drawable.wifi;
					else if (name.startsWith("bt-pan")) icon = R.drawable.bt;
					else if (name.startsWith("eth") || name.startsWith("en")) icon = R.drawable.lan;
					else if (name.startsWith("ap")) icon = R.drawable.hotspot;
					else if (name.startsWith("p2p")) icon = R.drawable.p2p;
					else if (name.startsWith("lo")) icon = R.drawable.loopback;
					// Interfaces whose names match none of the prefixes, such as tun or rmnet
					// ones, add no entries.
					if (icon == 0) continue;
					Enumeration<InetAddress> ke = f.getInetAddresses();
					while (ke.hasMoreElements()) {
						final InetAddress k = ke.nextElement();
						// IPv6 addresses are skipped, so each host part can go into the URL
						// without brackets.
						if (k instanceof Inet4Address) {
							l.add(new ServerAddress(f.getIndex(), icon, f.getName(), "http://" + k.getHostAddress() + ":" + port + "/talk"));
						}
					}
				}
			} catch (SocketException err_socket) {
				// An enumeration failure ends the scan, but addresses already collected are still
				// returned.
				err_socket.printStackTrace();
			}
		}

		return l;
	}

	@Override
	public final void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ViewModel is scoped to the activity, so it outlives this dialog and is shared with
		// anything that asks the same activity's provider.
		viewModel = new ViewModelProvider(requireActivity()).get(ServerViewModel.class);
	}

	@Override
	public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tts_server, container, false);
		// all child views are required; a missing one is reported by its resource name
		int id = R.id.edit_port;
		EditText portText = ViewBindings.findChildViewById(view, id);
		if (portText != null) {
			id = R.id.layout_addresses;
			LinearLayout addressLayout = ViewBindings.findChildViewById(view, id);
			if (addressLayout != null) {
				id = R.id.recycler_addresses;
				RecyclerView addressList = ViewBindings.findChildViewById(view, id);
				if (addressList != null) {
					id = R.id.switch_server;
					SwitchCompat serverSwitch = ViewBindings.findChildViewById(view, id);
					if (serverSwitch != null) {
						id = R.id.text_heading;
						// The heading is only checked for presence; the binding does not keep it.
						if (ViewBindings.<TextView>findChildViewById(view, id) != null) {
							binding = new ServerViewBinding((LinearLayout) view, portText, addressLayout, addressList, serverSwitch);
							// While the service runs, the port field shows the port in use and is
							// disabled, so the port can only be changed while the server is
							// stopped.
							final boolean serviceOn = TalkItService.isRunning();
							((EditText) binding.portText).setText(String.valueOf(TalkItService.port));
							((SwitchCompat) binding.serverSwitch).setChecked(serviceOn);
							((EditText) binding.portText).setEnabled(!serviceOn);
							addresses = new ArrayList(4);
							adapter = new ServerAddressAdapter(addresses);
							// When the service is off, the address layout is not made visible
							// here.
							if (serviceOn) {
								addresses.addAll(getServerAddresses());
								adapter.notifyDataSetChanged();
								((LinearLayout) binding.addressLayout).setVisibility(View.VISIBLE);
							}
							((RecyclerView) binding.addressList).setLayoutManager(new LinearLayoutManager(getContext()));
							((RecyclerView) binding.addressList).setAdapter(adapter);
							((SwitchCompat) binding.serverSwitch).setOnClickListener(clickListener);

							return (LinearLayout)binding.root;
						}
					}
				}
			}
		}
		// id still holds the last id looked up, which is the first view that was missing.
		String resourceName = view.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final void onResume() {
		// The switch is resynced on each resume because the service may have started or stopped
		// while this dialog was not in front.
		super.onResume();
		((MainActivity) requireActivity()).showSubtitle("");
		((SwitchCompat) binding.serverSwitch).setChecked(TalkItService.isRunning());
	}
}
