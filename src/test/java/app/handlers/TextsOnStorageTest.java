/*
 * Checks that texts move between the editor and storage. A spoken text is expected to show up in
 * the saved-texts list under its language and to open back into the editor. A picked document is
 * loaded into the editor, and the editor's text is written out to a picked file as UTF-8.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.voice.ui.ListItemHolder;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class TextsOnStorageTest {
    /** Answers the document picker that the activity started last with file. */
    static void pick(MainActivity activity, File file) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Picker results are delivered as RESULT_OK with the file's URI as the intent data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.settle();
    }

    @Test
    public void aSpokenTextIsListedAndOpensIntoTheEditor() {
        MainActivity activity = Host.start().get();
        VoicesTest.speak(activity, "Hello saved world.");
        // Replacing the editor text first means the later check can pass only if opening the saved
        // entry loads it back.
        activity.mainFragment.editor.setText("Something else");

        activity.handleMenuItem(R.id.saved_texts);
        Host.settle();
        FileListFragment files = (FileListFragment) activity.getSupportFragmentManager().findFragmentByTag("FileListFragment");
        assertEquals(1, files.files.size());
        // The saved entry is expected to be keyed by "en_US", the language it was spoken in.
        assertEquals("en_US", files.files.get(0).key);
        // The row is created and bound through the adapter directly, so it has its click listener
        // without the recycler view laying out.
        ListItemHolder row = (ListItemHolder) files.adapter.onCreateViewHolder(files.recyclerView, 0);
        files.adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        Host.settle();

        assertTrue(activity.mainFragment.isVisible());
        assertEquals("Hello saved world.", activity.mainFragment.editor.getString());
    }

    @Test
    public void documentsOpenIntoTheEditorAndTheEditorSavesToDocuments() throws Exception {
        MainActivity activity = Host.start().get();
        File in = new File(activity.getCacheDir(), "in.txt");
        Files.write(in.toPath(), "Text from a document.".getBytes(StandardCharsets.UTF_8));
        activity.handleMenuItem(R.id.open_text);
        pick(activity, in);
        assertEquals("Text from a document.", activity.mainFragment.editor.getString());

        activity.mainFragment.editor.setText("Written out.");
        File out = new File(activity.getCacheDir(), "out.txt");
        activity.handleMenuItem(R.id.save_text);
        pick(activity, out);
        // The file is read back as UTF-8 bytes, so the check covers what was actually written, not
        // just the editor state.
        assertEquals("Written out.", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }
}
