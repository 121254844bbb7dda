package app.speech;

import app.handlers.AdsContext;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import W.m_2;

/**
 * One listener class serves three buttons: action 0 clears the input, 1 opens the voice sheet, and
 * any other value calls generate(true).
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
                // Any exception while building the sheet is caught and ignored, so the click then
                // does nothing.
                try {
                    if (f.voices.size() > 0) {
                        // The adapter is built once and keeps the list it was given, so it does
                        // not see a list that later replaces f.voices.
                        if (f.voiceAdapter == null) {
                            f.voiceAdapter = new LanguageListAdapter(f.getContext(), f.voices);
                        }
                        // Collapse all expanded groups
                        for (int i = 0; i < f.voices.size(); i++) {
                            if (((Voice2) f.voices.get(i)).groupIndex >= -1 && ((Voice2) f.voices.get(i)).checked) {
                                ((Voice2) f.voices.get(i)).checked = false;
                            }
                        }
                        View sheetView = f.getLayoutInflater().inflate(2131427361, null);
                        RecyclerView list = (RecyclerView) sheetView.findViewById(android.R.id.list);
                        list.setLayoutManager(new LinearLayoutManager(f.getActivity()));
                        list.setAdapter(f.voiceAdapter);
                        m_2 dialog = new m_2(f.requireActivity());
                        dialog.setContentView(sheetView);
                        dialog.c().q(3);
                        DisplayMetrics metrics = new DisplayMetrics();
                        f.requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // Sheet size is 65% of the longer screen side
                        dialog.c().o = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.65);
                        dialog.show();
                        // Replaced each time the sheet opens, so it always refers to the dialog
                        // just shown.
                        f.voiceAdapter.selectionListener = new AdsContext(f, dialog);
                        // Expand the group of the selected voice and scroll to it
                        int groupIndex = f.selectedVoice.groupIndex;
                        if (groupIndex > -1) {
                            ((Voice2) f.voices.get(groupIndex)).checked = true;
                            list.scrollToPosition(groupIndex);
                        }
                    }
                } catch (Exception e) {}
                break;
            }
            default:
                fragment.generate(true);
                break;
        }
    }
}
