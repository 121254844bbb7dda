/*
 * Checks speaking from the editor by running the main looper one task at a time and recording
 * which text carries a ForegroundColorSpan after each task. It covers sentence-by-sentence
 * highlighting and a stop on a second tap. It also covers an empty editor, a tap while the static
 * busy flag is set, and a long text with no sentence breaks.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.style.ForegroundColorSpan;

import com.nortetra.talkit.MainActivity;
import com.nortetra.talkit.R;
import com.nortetra.talkit.TalkItService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.EspeakEngine;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SpeakEditorTest {
    /** Runs the main thread's tasks one by one, noting each text that is highlighted. */
    static List<String> runHighlighting(EditorFragment fragment) {
        // Only a change in the highlighted text is recorded. Many tasks that keep the same span
        // therefore add a single entry.
        List<String> highlighted = new ArrayList<>();
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            ForegroundColorSpan[] spans = fragment.editor.getText().getSpans(0, fragment.editor.length(), ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                String text = fragment.editor.getText().subSequence(fragment.editor.getText().getSpanStart(span), fragment.editor.getText().getSpanEnd(span)).toString();
                if (highlighted.isEmpty() || !highlighted.get(highlighted.size() - 1).equals(text)) {
                    highlighted.add(text);
                }
            }
        }
        return highlighted;
    }

    @Test
    public void speaksEachSentenceHighlightedThenStopsOnASecondTap() {
        MainActivity activity = Host.start().get();
        EditorFragment fragment = activity.mainFragment;
        fragment.editor.setText("One. Two. Three.");
        EspeakEngine.spoken.clear();

        fragment.fab.performClick();
        List<String> highlighted = runHighlighting(fragment);

        // Each sentence is expected to be highlighted with its trailing space, in order, with one
        // engine utterance per sentence.
        assertEquals(List.of("One. ", "Two. ", "Three."), highlighted);
        assertEquals(3, EspeakEngine.spoken.size());
        assertTrue(EspeakEngine.spoken.get(0).startsWith("One. |"));
        assertTrue(EspeakEngine.spoken.get(2).startsWith("Three.|"));
        // Once speaking ends, no highlight span may remain and the service must report it is not
        // speaking.
        assertEquals(0, fragment.editor.getText().getSpans(0, fragment.editor.length(), ForegroundColorSpan.class).length);
        assertFalse(TalkItService.speaking);

        EspeakEngine.spoken.clear();
        fragment.fab.performClick();
        // Tasks run only until the service starts speaking, so the second tap lands while the
        // first sentence is out.
        while (!TalkItService.speaking) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        fragment.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only one sentence reached the engine, so the stop tap cut off the rest and also removed
        // the highlight.
        assertEquals(1, EspeakEngine.spoken.size());
        assertFalse(TalkItService.speaking);
        assertEquals(0, fragment.editor.getText().getSpans(0, fragment.editor.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void anEmptyEditorAsksForAText() {
        MainActivity activity = Host.start().get();
        EspeakEngine.spoken.clear();
        activity.mainFragment.fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no text, the tap shows a prompt toast and nothing reaches the engine.
        assertEquals(activity.getString(R.string.ui_write_an_text_please), ShadowToast.getTextOfLatestToast());
        assertTrue(EspeakEngine.spoken.isEmpty());
    }

    @Test
    public void aTapWhileTheServiceIsBusyLeavesTheButtonUsable() {
        MainActivity activity = Host.start().get();
        activity.mainFragment.editor.setText("One.");
        EspeakEngine.spoken.clear();
        // The busy flag is static, so the finally block resets it for later tests even if the
        // click throws.
        TalkItService.busy = true;
        try {
            activity.mainFragment.fab.performClick();
        } finally {
            TalkItService.busy = false;
        }
        // A tap refused because the service is busy must not leave the play button disabled.
        assertTrue(activity.mainFragment.fab.isEnabled());
        assertTrue(EspeakEngine.spoken.isEmpty());
    }

    @Test
    public void aLongTextWithoutSentenceBreaksIsSpokenWhole() {
        MainActivity activity = Host.start().get();
        // This gives 120 words with no sentence end. The whole string is expected as one utterance
        // rather than being split.
        String text = "word ".repeat(120).trim();
        activity.mainFragment.editor.setText(text);
        EspeakEngine.spoken.clear();
        activity.mainFragment.fab.performClick();
        Host.settle();
        assertEquals(1, EspeakEngine.spoken.size());
        assertTrue(EspeakEngine.spoken.get(0).startsWith(text + "|"));
    }
}
