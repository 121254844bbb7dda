/*
 * Checks the save-to-MP3 path: the editor's text goes through the save button and a document
 * picker into a file. Finished files are then parsed frame by frame to count MPEG audio frames. A
 * second test cancels the progress dialog while speech is under way and expects a toast, an
 * unfinished session and an idle service.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SaveMp3Test {
    /**
     * Types the text, taps save and answers the picker with a file in the app's files directory.
     * The file is returned so the caller can inspect what was written.
     */
    static File export(MainActivity activity, String text, String name) {
        activity.mainFragment.editor.setText(text);
        activity.findViewById(R.id.button_save).performClick();
        File out = new File(activity.getFilesDir(), name);
        TextsOnStorageTest.pick(activity, out);
        return out;
    }

    /** Counts the MPEG audio frames that make up the whole file, or -1 if anything else is in it. */
    static int mpegFrames(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        // Each frame header picks a bitrate in kbps from this table by its four-bit index, and a
        // base sample rate by its two-bit index.
        int[] rates = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int[] samples = {11025, 12000, 8000};
        int frames = 0;
        // Frames are walked back to back from the start of the file, so the count only holds when
        // every frame length is computed correctly.
        for (int i = 0; i < data.length; frames++) {
            // Each frame must open with eleven set sync bits, so any other byte at a frame start
            // makes the whole file count as -1.
            if ((data[i] & 0xff) != 0xff || (data[i + 1] & 0xe0) != 0xe0) {
                return -1;
            }
            int version = (data[i + 1] >> 3) & 3;
            int rate = rates[(data[i + 2] >> 4) & 15] * 1000;
            // The two version bits scale the base rate: a value of 2 doubles it and a value of 3
            // quadruples it.
            int sampleRate = samples[(data[i + 2] >> 2) & 3] * (version == 2 ? 2 : version == 3 ? 4 : 1);
            // Frame length is 144 or 72 times the bitrate over the sample rate, plus the padding
            // bit. For example, version 3 with bitrate index 9 and rate index 0 gives 144 × 80000
            // / 44100 = 261, plus 1 for padding = 262 bytes.
            i += (version == 3 ? 144 : 72) * rate / sampleRate + ((data[i + 2] >> 1) & 1);
        }
        return frames;
    }

    @Test
    public void twoSentencesMakeMoreMpegFramesThanOne() throws Exception {
        MainActivity activity = Host.start().get();
        File one = export(activity, "The first sentence is here.", "one.mp3");
        File two = export(activity, "The first sentence is here. And a second one follows it.", "two.mp3");
        assertTrue(mpegFrames(one) > 0);
        assertTrue(mpegFrames(two) > mpegFrames(one));
        // After a finished export, the progress dialog's positive button is expected to read as
        // the play action.
        assertEquals(activity.getString(R.string.action_play), activity.progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void aCancelledExportStopsAndSaysSo() throws Exception {
        MainActivity activity = Host.start().get();
        activity.mainFragment.editor.setText("One sentence. Two sentences. Three sentences. Four sentences. Five sentences.");
        activity.findViewById(R.id.button_save).performClick();
        File out = new File(activity.getFilesDir(), "cancelled.mp3");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        // Polling the static speaking flag makes the cancel land while the export is producing
        // audio, not before it starts.
        while (!TalkItService.speaking) {
            Thread.sleep(5);
        }
        activity.progressDialog.cancel();
        Host.settle();
        // After the cancel, the test expects the out_of_balance toast, a session cursor short of
        // its end, and the service no longer busy.
        assertEquals(activity.getString(R.string.out_of_balance), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.speechSession.cursor < activity.speechSession.end);
        assertTrue(!TalkItService.busy);
    }
}
