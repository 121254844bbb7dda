/*
 * Handles clicks for rows of a saved-text list and for one sheet-dialog button, with the behaviour
 * chosen by the action code fixed at construction. TextFileAdapter rows use codes 0, 1 and 2
 * (delete, play or stop, open). The sheet constructor sets 3, which falls into the default branch.
 * Row actions reach FileListFragment through the adapter's TaggedDispatcher host and do nothing
 * while that host is null.
 */
package app.voice.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.core.AppSettings;
import app.dialogs.SheetDialog;
import app.handlers.FileListFragment;
import app.handlers.TaggedDispatcher;
import app.handlers.VoiceListFragment;
import app.handlers.WorkTask;
import app.tasks.AsyncTaskRunner;
import app.util.ActivityUtils;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.TalkItService;
import com.nortetra.talkit.R;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0, 1 and 2 for rows, while 3 or any other value runs the sheet
     * branch.
     */
    public final int action;
    /**
     * The TextFileAdapter for row actions, or the FragmentActivity (cast to MainActivity) for the
     * sheet action.
     */
    public final Object host;
    /**
     * The row's VoiceEntry, or the SheetDialog to dismiss.
     */
    public final Object payload;

    public ActionClickListener(TextFileAdapter adapter, VoiceEntry entry, int id) {
        this.action = id;
        this.host = adapter;
        this.payload = entry;
    }

    public ActionClickListener(SheetDialog dialog, FragmentActivity activity) {
        this.action = 3;
        this.payload = dialog;
        this.host = activity;
    }

    public final void onClick(View view) {
        boolean success;
        Object hostObject = this.host;
        Object payloadObject = this.payload;
        switch (this.action) {
            // Delete removes the entry's file from the app files directory, then empties the
            // fragment's list and notifies its adapter before queuing a WorkTask of kind 0 with
            // the fragment.
            case 0 -> {
                TextFileAdapter adapter = (TextFileAdapter) hostObject;
                TaggedDispatcher handler = adapter.host;
                if (handler != null) {
                    VoiceEntry entry = (VoiceEntry) payloadObject;
                    FileListFragment fragment = (FileListFragment) handler.target;
                    try {
                        File file = new File(fragment.requireActivity().getFilesDir(), entry.fileName);
                        file.delete();
                    } catch (Exception exception) {
                    }
                    fragment.files.clear();
                    fragment.adapter.notifyDataSetChanged();
                    new AsyncTaskRunner().execute(new WorkTask(0, fragment));
                }
            }
            // Play or stop. The button's tag is the row position set by TextFileAdapter, and
            // clicking the row already held in selectedPosition only stops speech.
            case 1 -> {
                TextFileAdapter listAdapter = (TextFileAdapter) hostObject;
                TaggedDispatcher handler = listAdapter.host;
                if (handler != null) {
                    int index = (int) (Integer)view.getTag();
                    FileListFragment fragment = (FileListFragment) handler.target;
                    if (fragment.selectedPosition == index) {
                        if (TalkItService.speaking) {
                            ((MainActivity) fragment.requireActivity()).stopSpeaking(true);
                        }
                    } else {
                        // Any current speech is stopped before this entry is started.
                        if (TalkItService.speaking) {
                            ((MainActivity) fragment.requireActivity()).stopSpeaking(true);
                        }
                        VoiceEntry entry = (VoiceEntry) payloadObject;
                        // Speaks the whole label (0 to its length) with the entry key and the
                        // default rate, pitch and volume; a result of 0 or more counts as success.
                        int result = ((MainActivity) fragment.requireActivity()).speakWithVoice(entry.key, entry.label, 0, entry.label.length(), AppSettings.DEFAULT_RATE, AppSettings.DEFAULT_PITCH, AppSettings.DEFAULT_VOLUME, 3, null);
                        success = result >= 0 ? true : false;
                        fragment.hasPendingReload = success;
                        // Only on success is the row recorded as selected, its button switched to
                        // the stop icon and the menu item shown; on failure the earlier selection
                        // stays.
                        if (fragment.hasPendingReload) {
                            fragment.selectedPosition = index;
                            fragment.imageView = (ImageView) view;
                            fragment.imageView.setImageResource(R.drawable.ic_baseline_stop_24);
                            fragment.menuItem.setVisible(true);
                        }
                    }
                }
            }
            // Open stores the entry file's full path on MainActivity as pendingTextPath, then
            // performs back navigation.
            case 2 -> {
                TextFileAdapter adapter2 = (TextFileAdapter) hostObject;
                TaggedDispatcher handler = adapter2.host;
                if (handler != null) {
                    FileListFragment fragment = (FileListFragment) handler.target;
                    File file = new File(fragment.requireActivity().getFilesDir(), ((VoiceEntry) payloadObject).fileName);
                    ((MainActivity) fragment.requireActivity()).pendingTextPath = file.getPath();
                    fragment.requireActivity().onBackPressed();
                }
            }
            // The sheet action dismisses the dialog first, then calls getSampleText, hides the
            // keyboard and shows VoiceListFragment under the tag "PresetFragment".
            default -> {
                SheetDialog dialog = (SheetDialog) payloadObject;
                dialog.dismiss();
                MainActivity activity = (MainActivity) ((FragmentActivity) hostObject);
                try {
                    activity.getSampleText();
                } catch (Exception exception) {
                }
                ActivityUtils.hideKeyboard(activity);
                activity.showFragment(new VoiceListFragment(), "PresetFragment");
            }
        }
    }
}
