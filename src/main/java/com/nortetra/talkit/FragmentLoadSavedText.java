/*
 * Shows a one-column list whose backing ArrayList is shared by the items field and an ItemAdapter.
 * A ListLoader run on a BackgroundTask fills it, and an observer watches savedTexts on the view
 * model. The ServerViewModel is scoped to the activity, so every fragment of that activity gets
 * the same object. A static weak reference exposes the live instance. Leaving the view with
 * needsSave set marks the view model busy.
 */
package com.nortetra.talkit;

import ui.ItemClickListener;
import ui.ListLoader;
import ui.ObserverAdapter;
import ui.OptionsMenuProvider;
import ui.ServerViewModel;

import databinding.ListBinding;

import adapters.ItemAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tasks.BackgroundTask;
import tasks.TaskConfig;

public class FragmentLoadSavedText extends Fragment {

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this fragment, so
	 * destroying an older instance cannot wipe a newer one's reference.
	 */
	public static WeakReference<FragmentLoadSavedText> instance;

	public ListBinding binding;

	public ArrayList items;
	public ItemAdapter adapter;

	public boolean needsSave = false;
	public ServerViewModel viewModel;

	public MenuItem menuItem;

	public ImageView previewView;
	public int pendingIndex = -1;

	/**
	 * Throws NullPointerException naming the resource when the layout lacks the id, so a
	 * mismatched layout fails during inflation; T is inferred from the assignment target.
	 */
	private static <T extends View> T requireChild(View root, int id) {
		T child = ViewBindings.findChildViewById(root, id);

		if (child == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
		}

		return child;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = new WeakReference<>(FragmentLoadSavedText.this);

		viewModel = new ViewModelProvider(requireActivity()).get(ServerViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2131427385, container, false);
		TextView emptyView = requireChild(view, 2131230894);
		RecyclerView recyclerView = requireChild(view, 2131231145);
		binding = new ListBinding((LinearLayout) view, emptyView, recyclerView, 0);

		ArrayList list = new ArrayList<>(16);
		ItemAdapter itemAdapter = new ItemAdapter();
		// The same list object becomes the items field below, so filling items and notifying the
		// adapter updates what the list shows.
		itemAdapter.items = list;
		adapter = itemAdapter;

		binding.list.setAdapter(adapter);

		adapter.onItemClickListener = new ItemClickListener(0, this);

		items = list;

		binding.list.setLayoutManager(new GridLayoutManager(getContext(), 1));

		// Bound to the view lifecycle: the menu entries appear only while it is at least RESUMED,
		// and the provider is removed with the view.
		requireActivity().addMenuProvider(new OptionsMenuProvider(this, 0), getViewLifecycleOwner(), Lifecycle.State.RESUMED);

		list.clear();
		adapter.notifyDataSetChanged();

		int poolSize = TaskConfig.poolSize;
		new BackgroundTask().execute(new ListLoader(this, 0));

		viewModel.savedTexts.observe(getViewLifecycleOwner(), new ObserverAdapter(this, 0));

		return binding.root;
	}

	@Override
	public void onDestroy() {
		if (instance != null && instance.get() == this) {
			instance.clear();
			instance = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		previewView = null;

		if (needsSave) {
			viewModel.setBusy(true);
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) requireActivity()).setToolbarSubtitle("");
	}

}
