package app.handlers;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.core.AppSettings;
import app.voice.ui.PresetLongClickListener;
import app.voice.ui.VoicePreset;

/**
 * One class serves several callers. kind picks the branch in methods that switch on it, and
 * target is the object each branch casts to: kind 0 holds a FileListFragment, 2 an EditorFragment,
 * 3 the presets screen's MenuCallback and 5 the StringBuilder of a web page.
 */
public final class TaggedDispatcher {
    public final int kind;
    public Object target;

    /**
     * Only '<' and '&' are escaped; '>' and quotes pass through, e.g. "a<b&c>" becomes
     * "a&lt;b&amp;c>". target must be a StringBuilder.
     */
    public void appendEscapedText(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char cCharAt = str.charAt(i);
            if (cCharAt == '<') {
                ((StringBuilder) this.target).append("&lt;");
            } else if (cCharAt == '&') {
                ((StringBuilder) this.target).append("&amp;");
            } else {
                ((StringBuilder) this.target).append(cCharAt);
            }
        }
    }

    /**
     * Appends with no escaping.
     */
    public void appendText(String str) {
        ((StringBuilder) this.target).append(str);
    }

    public TaggedDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The text entered in the presets screen's name dialog (kind 3): a three-slider dialog opens
     * on the current speech settings, and its apply button adds the preset under that name, or
     * replaces the one that has it.
     */
    public void onTextEntered(String text) {
        if (kind == 3) {
            VoiceListFragment fragment = (VoiceListFragment) ((MenuCallback) this.target).target;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
            PresetLongClickListener.showSliders(fragment, new VoicePreset(text, AppSettings.speechRate, AppSettings.speechPitch, AppSettings.volume),
                    AppSettings.getPreset(prefs, text) != null ? 0 : 1);
        }
    }
}
