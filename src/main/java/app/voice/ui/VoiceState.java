/*
 * Mutable record of voice-related state with no behaviour of its own.
 */
package app.voice.ui;

import com.nortetra.compat.VoiceCompat;

public final class VoiceState {
    public VoiceCompat compat;
    public boolean enabled;
    public int index;
    public PresetKey preset;
    public java.util.Locale locale;
}
