/*
 * Shows presets in a one-column list backed by an ArrayList that is handed to a PresetAdapter and
 * filled by a ListLoader on a BackgroundTask. Choosing a preset passes its speed, pitch and volume
 * with AppSettings.previewVoice to the activity-scoped view model's insertPreset. On success it
 * posts selectedPreset, marks the chosen image with a tick and shows menuItem. Leaving the view
 * after a successful selection marks the view model busy.
 */
package com.nortetra.talkit;

import ui.ListLoader;
import ui.ObserverAdapter;
import ui.OptionsMenuProvider;
import ui.PresetDialog;
import ui.ServerViewModel;

import databinding.ListBinding;

import adapters.PresetAdapter;
import adapters.PresetSettings;

import settings.AppSettings;

import tasks.BackgroundTask;
import tasks.TaskConfig;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("NotifyDataSetChanged")
public class FragmentPreset extends Fragment {

	/**
	 * Set in onCreate and cleared in onDestroy only when it still refers to this fragment.
	 */
	public static WeakReference<FragmentPreset> instance;

	public ListBinding binding;
	public PresetAdapter adapter;

	public ServerViewModel viewModel;
	public MenuItem menuItem;

	public ArrayList<PresetSettings> presets;

	public ImageView selectedView;

	public boolean presetSelected = false;

	/**
	 * Throws NullPointerException naming the resource when the inflated layout lacks the id.
	 */
	private static <T extends View> T requireChild(View root, int id) {
		T child = ViewBindings.findChildViewById(root, id);

		if (child == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
		}

		return child;
	}

	/**
	 * Shows the empty-state text and hides the list when presets is empty, and the reverse
	 * otherwise; presets and binding must already exist.
	 */
	public final void updateEmptyState() {
		if (!presets.isEmpty()) {
			binding.emptyView.setVisibility(View.GONE);
			binding.list.setVisibility(View.VISIBLE);
		} else {
			binding.emptyView.setVisibility(View.VISIBLE);
			binding.list.setVisibility(View.GONE);
		}
	}

	/**
	 * A tap on the already selected view only marks the view model busy when TalkItService is
	 * running. Otherwise insertPreset gets the name, its length (4 for "Slow"), the preset's
	 * values and 4. A negative result leaves presetSelected false and changes nothing else.
	 */
	public final void selectPreset(View view, String name, PresetSettings preset) {
		if (selectedView == view) {
			if (TalkItService.running) {
				viewModel.setBusy(true);
			}

			return;
		}

		if (TalkItService.running) {
			viewModel.setBusy(true);
		}

		presetSelected = viewModel.insertPreset(AppSettings.previewVoice,
                name, name.length(), preset.speed, preset.pitch, preset.volume, 4) >= 0;
		if (!presetSelected) {
			return;
		}

		viewModel.selectedPreset.postValue(true);

		selectedView = (ImageView) view;
        selectedView.setImageResource(R.drawable.ic_action_tick_light);
		// menuItem must be non-null here, or a successful selection throws NullPointerException.
		menuItem.setVisible(true);
	}

/**
 * Looks up the dialog's AppCompat title view. If both it and the icon exist, the icon is tinted
 * with the title's default text color and then set; any missing piece leaves the icon unchanged.
 */
public final void setTintedDialogIcon(PresetDialog dialog) {
   int titleId = androidx.appcompat.R.id.alertTitle;

   if (titleId > 0) {
       TextView title = (TextView) dialog.findViewById(titleId);
       if (title != null) {
           Drawable icon = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_preset_new);

           if (icon != null) {
               // Match the title's text color
               int textColor = title.getTextColors().getDefaultColor();

               // Apply tint
               DrawableCompat.setTint(icon, textColor);
               dialog.setIcon(icon);
           }
       }
   }
}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = new WeakReference<>(FragmentPreset.this);

		viewModel = new ViewModelProvider(requireActivity()).get(ServerViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2131427388, container, false);
		TextView emptyView = requireChild(view, 2131230894);
		RecyclerView recyclerView = requireChild(view, 2131230983);
		binding = new ListBinding((LinearLayout) view, emptyView, recyclerView, 1);

		binding.list.setLayoutManager(new GridLayoutManager(requireContext(), 1));

		// A fresh list for each view; the adapter holds the same object, so filling presets and
		// notifying the adapter updates the list.
		presets = new ArrayList<>();
		adapter = new PresetAdapter(presets, this);

		binding.list.setAdapter(adapter);

		requireActivity().addMenuProvider(new OptionsMenuProvider(this, 2), getViewLifecycleOwner());

		presets.clear();
		adapter.notifyDataSetChanged();

		int poolSize = TaskConfig.poolSize;
		new BackgroundTask().execute(new ListLoader(this, 1));

		// Observed with the view lifecycle so the observer stops when the view is destroyed.
		viewModel.selectedPreset.observe(getViewLifecycleOwner(),  new ObserverAdapter(this, 2));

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
		// Drops the destroyed view's image reference; a selection made earlier still marks the
		// view model busy.
		selectedView = null;

		if (presetSelected) {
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
