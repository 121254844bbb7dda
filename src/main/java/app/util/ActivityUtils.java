/*
 * getVoices wraps each Voice of a TextToSpeech in a VoiceCompat and marks the engine's current
 * voice as selected. hideKeyboard hides the soft keyboard of the focused view's window.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nortetra.compat.VoiceCompat;

import java.util.HashSet;
import java.util.Set;

public final class ActivityUtils {

    /** The engine's voices; empty when there is no engine or it has none. */
    public static HashSet<VoiceCompat> getVoices(TextToSpeech tts) {
        HashSet<VoiceCompat> voices = new HashSet<>();
        // getVoices may return null, and that is treated the same as having no engine.
        Set<Voice> engineVoices = tts == null ? null : tts.getVoices();
        if (engineVoices != null) {
            Voice current = tts.getVoice();
            for (Voice voice : engineVoices) {
                VoiceCompat compat = new VoiceCompat(voice);
                // Voices are matched by name, not by object. When the engine reports no current
                // voice, none is marked selected.
                compat.selected = current != null && current.getName().equals(voice.getName());
                voices.add(compat);
            }
        }
        return voices;
    }

    /** Hides the keyboard before another screen is shown. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
