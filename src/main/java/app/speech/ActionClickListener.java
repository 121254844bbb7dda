/*
 * Handles taps on the text-to-speech screen and acts on the TtsFragment it was built with, using a
 * fixed action number. The voice branch builds one LanguageListAdapter over the fragment's voice
 * list and keeps it. Each time the sheet opens, it clears every expanded flag, shows the list in a
 * bottom sheet and reopens only the group that holds the selected voice. The share branch runs
 * only when the fragment's output file exists. It passes that file's Uri through the static
 * MainActivity.pendingUri and then hands off to MainActionListener.
 */
package app.speech;

import app.dialogs.SheetDialog;
import app.handlers.MainActionListener;
import app.handlers.VoiceSelectListener;

import android.net.Uri;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

/**
 * One listener class serves four controls: action 0 clears the input, 1 opens the voice sheet, 3
 * shares the last audio, and any other value calls generate(true).
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final TtsFragment fragment;

    public ActionClickListener(TtsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                fragment.inputText.setText("");
                break;
            case 1: {
                // Show the voice list in a bottom sheet
                TtsFragment f = fragment;
                try {
                    // An empty voice list shows no sheet at all.
                    if (f.voices.size() > 0) {
                        // The adapter is created once and kept on the fragment, so later openings
                        // reuse it along with the same voices list and its flags.
                        if (f.adapter == null) {
                            f.adapter = new LanguageListAdapter(f.getContext(), f.voices);
                        }
                        // Collapse all expanded groups
                        for (int i = 0; i < f.voices.size(); i++) {
                            if (f.voices.get(i).groupIndex >= -1 && f.voices.get(i).checked) {
                                f.voices.get(i).checked = false;
                            }
                        }
                        View sheetView = f.getLayoutInflater().inflate(R.layout.sheet_voices, null);
                        RecyclerView list = (RecyclerView) sheetView.findViewById(android.R.id.list);
                        list.setLayoutManager(new LinearLayoutManager(f.getActivity()));
                        list.setAdapter(f.adapter);
                        SheetDialog dialog = new SheetDialog(f.requireActivity());
                        dialog.setContentView(sheetView);
                        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                        // The window metrics set the height cap below. For example, a 1080 x 2400
                        // screen has 2400 as its longer side, so the cap is (int) 1560.0 = 1560
                        // pixels.
                        DisplayMetrics metrics = new DisplayMetrics();
                        f.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Sheet size is 65% of the longer screen side
                        dialog.getBehavior().setMaxHeight((int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.65));
                        dialog.show();
                        // This is assigned after show() and replaced each time the sheet opens, so
                        // the adapter's listener always refers to the newest dialog.
                        f.adapter.selectionListener = new VoiceSelectListener(f, dialog);
                        // Expand the group of the selected voice and scroll to it
                        int groupIndex = f.selectedVoice.groupIndex;
                        // Group rows carry -1, so only a voice inside a group reopens it; that
                        // voice's groupIndex is its group's list position, which is also the row
                        // scrolled to.
                        if (groupIndex > -1) {
                            f.voices.get(groupIndex).checked = true;
                            list.scrollToPosition(groupIndex);
                        }
                    }
                } catch (Exception e) {}
                // Any exception in the steps above ends this branch without a message, including
                // one from a null selectedVoice; by then the sheet may already be showing.
                break;
            }
            case 3:
                // Shares the audio of the last text, once it has been fetched.
                if (fragment.outputFile != null && fragment.outputFile.exists()) {
                    // The static pendingUri is set before MainActionListener action 2 handles the
                    // same view.
                    MainActivity.pendingUri = Uri.fromFile(fragment.outputFile);
                    new MainActionListener((MainActivity) fragment.requireActivity(), 2).onClick(v);
                } else {
                    ((MainActivity) fragment.requireActivity()).showToastResource(com.nortetra.talkit.R.string.msg_nothing_to_share);
                }
                break;
            default:
                fragment.generate(true);
                break;
        }
    }
}
