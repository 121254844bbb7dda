package app.handlers;

import android.view.View;

import androidx.preference.PreferenceManager;

import app.core.AppSettings;
import app.tasks.AsyncTaskBase;
import app.voice.ui.VoiceEntry;

import com.nortetra.talkit.MainActivity;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Runs one of three jobs chosen by kind, both in doInBackground and in onPostExecute. Kind 0 loads
 * saved text files into a FileListFragment. Kind 1 prepares the cache directory for MainActivity.
 * Any other kind reloads presets into a VoiceListFragment. The owner must be the type its kind
 * expects, or the casts throw.
 */
public final class WorkTask extends AsyncTaskBase {

    public final Object owner;
    public final int kind;

    public WorkTask(final int type, final Object instance) { // Set up the task with its type and the instance it operates on.
        this.kind = type;
        this.owner = instance;
    }

    @Override
    public final Object doInBackground() {
        switch (this.kind) {
            case 0: {
                final FileListFragment ui = (FileListFragment) this.owner;
                // Filled here and added to files on the main thread by onPostExecute.
                final var loaded = new ArrayList<VoiceEntry>();
                try {
                    // File.list() returns null when the directory cannot be read, and the null
                    // check below then skips loading.
                    final String[] items = ui.requireContext().getFilesDir().list(); // Retrieve the list of files from the internal files directory
                    // One buffer is reused for every file, so each label holds at most the first
                    // 4000 characters of its file.
                    final var buffer = new char[4000]; // Prepare a 4000-character buffer for reading file contents
                    if (items != null) {
                        for (String item : items) {
                            if (!item.equals("last.txt")) {
                                // The test is indexOf > 0, not endsWith, so ".txt" may appear
                                // anywhere after the first character. For example, "a-b.txt.bak"
                                // also passes.
                                if (item.indexOf(".txt") > 0) {
                                    final var separator = item.indexOf("-"); // Locate the hyphen that ends the name prefix of the filename
                                    // A hyphen at index 0 or no hyphen at all skips the file.
                                    // "notes-1.txt" gives the key "notes".
                                    if (separator > 0) {
                                        final var categoryName = item.substring(0, separator);
                                        try {
                                            final var stream = new InputStreamReader(ui.getContext().openFileInput(item));
                                            // Read at most one buffer of the file content
                                            final var totalRead = stream.read(buffer, 0, buffer.length);
                                            stream.close();
                                            // Append the loaded file content as a new VoiceEntry
                                            final var voiceEntry = new VoiceEntry();
                                            voiceEntry.fileName = item;
                                            voiceEntry.label = String.copyValueOf(buffer, 0, Math.max(totalRead, 0));
                                            voiceEntry.key = categoryName;
                                            loaded.add(voiceEntry);
                                        } catch(Exception ignored) {}
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {}
                return loaded;
            }

            case 1: {
                final var main = (MainActivity) this.owner;
                // cacheDir points at the cache directory even when creating it fails.
                MainActivity.cacheDir = main.getCacheDir();
                try {
                    // Returns TRUE if the directory already exists, otherwise the result of
                    // mkdirs.
                    return MainActivity.cacheDir.exists() ? Boolean.TRUE : Boolean.valueOf(MainActivity.cacheDir.mkdirs());
                } catch (Exception e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
            }

            default: {
                final var voiceUi = (VoiceListFragment) this.owner;
                final var context = voiceUi.getContext();
                // A new list is filled here; onPostExecute puts it in place on the main thread.
                final var list = new ArrayList<Object>();
                // Load presets from shared preferences and prepare them for sorting
                final var prefs = PreferenceManager.getDefaultSharedPreferences(context);
                final var presets = new ArrayList<String>(prefs.getStringSet("presets", new HashSet<>()));
                // The preference set has no fixed order, so names are sorted to give a stable list
                // order.
                Collections.sort(presets);
                for (final var preset : presets) {
                    final var presetEntry = AppSettings.getPreset(prefs, preset);
                    list.add(presetEntry);
                }
                return list;
            }
        }
    }

    @Override
    public final void onProgressUpdate(final Integer value) {
        switch (this.kind) {}
    }

    @Override
    public final void onPostExecute(final Object result) {
        switch (this.kind) {
            case 0: {
                final FileListFragment ui = (FileListFragment) this.owner;
                ui.files.addAll((ArrayList<VoiceEntry>) result);
                ui.adapter.notifyDataSetChanged();
                // Exactly one of the empty view and the list is visible at a time.
                if (ui.files.size() > 0) {
                    ui.emptyView.setVisibility(View.GONE);
                    ui.recyclerView.setVisibility(View.VISIBLE);
                } else {
                    ui.emptyView.setVisibility(View.VISIBLE);
                    ui.recyclerView.setVisibility(View.GONE);
                }
                break;
            }

            case 1:
            {
                // The cache directory result has no UI effect.
                final boolean created = (boolean) result;
                break;
            }

            default: {
                final VoiceListFragment voiceUi = (VoiceListFragment) this.owner;
                // Clearing first keeps repeated reloads from duplicating entries.
                voiceUi.items.clear();
                voiceUi.items.addAll((ArrayList) result);
                voiceUi.adapter.notifyDataSetChanged();
                voiceUi.updateEmptyState();
            }
        }
    }

    private void onStepStarted(Integer step) {
    }

    private void onStepFailed(Integer step) {
    }

    private void onStepDone(Integer step) {
    }
}
