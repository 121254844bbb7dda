/*
 * Checks the online speech screen against OnlineSpeechServer, which records each request as a host
 * and the text. Engines are chosen by row index. Rows 0, 2 and 4 are expected to reach their own
 * hosts by GET, form POST and JSON POST with base64 audio. The chosen engine and voice are
 * expected to survive a full activity restart, and an error reply to show its message as a toast.
 */
package app.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.OnlineSpeechServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSpeechTest {
    /** Opens the online speech screen, picks the engine in its chooser, types text and taps play. */
    static TtsFragment play(int engine, String text) throws Exception {
        MainActivity activity = Host.start().get();
        TtsFragment fragment = open(activity);
        choose(activity, engine);
        fragment.inputText.setText(text);
        // The record is cleared right before the tap, so index 0 is this play's request.
        OnlineSpeechServer.requests.clear();
        fragment.playButton.performClick();
        // The loop waits until the progress dialog is cleared, idling the looper up to 1000 times,
        // 10 ms apart.
        for (int i = 0; i < 1000 && fragment.dialog != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return fragment;
    }

    /** Opens the online speech screen from the drawer. */
    static TtsFragment open(MainActivity activity) {
        activity.handleMenuItem(R.id.online_speech);
        Host.settle();
        return (TtsFragment) activity.getSupportFragmentManager().findFragmentByTag("OnlineTtsFragment");
    }

    /** Picks the engine at that row of the screen's engine chooser. */
    static void choose(MainActivity activity, int engine) {
        shadowOf(activity).clickMenuItem(R.id.tts_engine);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, engine, engine);
    }

    static void assertPlayed(TtsFragment fragment, String host, String text) {
        // The first recorded request must be the expected host and the text, separated by one
        // space.
        assertEquals(host + " " + text, OnlineSpeechServer.requests.get(0));
        // Playback counts as done only if the output file holds over 1000 bytes and the fragment
        // marks playback as started.
        assertTrue(fragment.outputFile.length() > 1000);
        assertTrue(fragment.started);
    }

    @Test
    public void getForAudio() throws Exception {
        assertPlayed(play(0, "Hello from Google."), "translate.google.com", "Hello from Google.");
    }

    @Test
    public void postForm() throws Exception {
        assertPlayed(play(2, "Hello from Youdao."), "dict.youdao.com", "Hello from Youdao.");
    }

    @Test
    public void postJsonWithBase64InTheReply() throws Exception {
        assertPlayed(play(4, "Hello from TikTok."), "tiktok-tts.weilnet.workers.dev", "Hello from TikTok.");
    }

    @Test
    public void theChosenEngineAndVoiceAreThereAtTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = Host.start();
        MainActivity activity = controller.get();
        TtsFragment fragment = open(activity);
        choose(activity, 2);
        // Tapping the title opens the voice list, whose last row is then picked through the
        // adapter's listener by index tag.
        fragment.titleView.performClick();
        int last = fragment.voices.size() - 1;
        View row = new View(activity);
        row.setTag(last);
        fragment.adapter.clickListener.onClick(row);
        String voice = fragment.voices.get(last).name;
        // The first activity is torn down fully before a new one starts, so the choices must come
        // from stored settings.
        controller.pause().stop().destroy();

        activity = Host.start().get();
        fragment = open(activity);
        assertEquals(activity.getString(R.string.engine_youdao), fragment.engineName);
        assertEquals(voice, fragment.selectedVoice.name);
    }

    @Test
    public void anErrorReplyShowsItsMessage() throws Exception {
        // Text of only spaces sent to engine row 4 gets an error reply. Its message must appear as
        // a toast, and playback must not start.
        TtsFragment fragment = play(4, "   ");
        assertEquals("No text to speak", ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.started);
    }
}
