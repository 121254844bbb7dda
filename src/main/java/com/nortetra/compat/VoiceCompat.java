package com.nortetra.compat;

import android.speech.tts.Voice;

import java.util.Locale;
import java.util.Set;

/** A voice of the phone's speech engine, and whether it is the one in use. */
public final class VoiceCompat {
    public final String name;
    public final Locale locale;
    public final Set<String> features;
    public boolean selected;

    public VoiceCompat(Voice voice) {
        name = voice.getName();
        locale = voice.getLocale();
        features = voice.getFeatures();
    }
}
