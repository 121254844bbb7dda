/*
 * Shadows TextToSpeech for Robolectric tests, with voices read once from the output of espeak-ng
 * --voices. speak logs each utterance to spoken with the rate, pitch and voice set at that moment.
 * synthesizeToFile runs espeak-ng on a single worker thread, then calls onError, onStop or onDone.
 */
package stubs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the phone's speech engine (a host part, not the app's code): a Robolectric shadow of
 * TextToSpeech. It reports the engine ready, offers Debian's espeak-ng voices, records what is
 * spoken with the rate, pitch and voice in force, and synthesizes to a file with espeak-ng on its
 * own thread, as a real engine does. Registered in robolectric.properties.
 */
@Implements(TextToSpeech.class)
public class EspeakEngine extends ShadowTextToSpeech {
    public static final String PACKAGE = "org.espeak.standin";
    public static final String LABEL = "eSpeak NG";
    /** Every utterance spoken, as "text|rate|pitch|voice". */
    public static final List<String> spoken = Collections.synchronizedList(new ArrayList<>());
    private static Set<Voice> espeakVoices;
    private final ExecutorService synthesis = Executors.newSingleThreadExecutor();
    private float rate = 1f;
    private float pitch = 1f;
    private volatile boolean stopped;

    /** The engine starts asynchronously and reports itself ready on the main thread. */
    @Implementation
    protected int initTts() {
        for (Voice voice : voices()) {
            ShadowTextToSpeech.addVoice(voice);
            ShadowTextToSpeech.addLanguageAvailability(voice.getLocale());
        }
        new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected List<TextToSpeech.EngineInfo> getEngines() {
        TextToSpeech.EngineInfo info = new TextToSpeech.EngineInfo();
        info.name = PACKAGE;
        info.label = LABEL;
        // Only this one engine is listed, whatever packages are installed, unlike Android, which
        // lists the installed packages that offer the speech engine service.
        return Collections.singletonList(info);
    }

    @Implementation
    protected String getDefaultEngine() {
        return PACKAGE;
    }

    @Implementation
    protected int setSpeechRate(float speechRate) {
        // Returns SUCCESS for any value, zero and negative included, unlike Android, which gives
        // ERROR for a rate that is not above zero.
        rate = speechRate;
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int setPitch(float speechPitch) {
        pitch = speechPitch;
        return TextToSpeech.SUCCESS;
    }

    /** Choosing a language also chooses espeak-ng's voice for it, as engines do. */
    @Implementation
    protected int setLanguage(Locale locale) {
        int result = super.setLanguage(locale);
        for (Voice voice : voices()) {
            if (voice.getLocale().equals(locale) || (getVoice() == null && voice.getLocale().getLanguage().equals(locale.getLanguage()))) {
                super.setVoice(voice);
            }
        }
        return result;
    }

    @Implementation
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        stopped = false;
        spoken.add(text + "|" + rate + "|" + pitch + "|" + (getVoice() == null ? "" : getVoice().getName()));
        return super.speak(text, queueMode, params, utteranceId);
    }

    @Implementation
    protected int stop() {
        stopped = true;
        return super.stop();
    }

    /** Writes espeak-ng's WAV of the text, then reports done (or stopped) from the engine's thread. */
    @Implementation
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        stopped = false;
        String voice = getVoice() == null ? "en" : getVoice().getName();
        synthesis.execute(() -> {
            UtteranceProgressListener listener = getUtteranceProgressListener();
            listener.onStart(utteranceId);
            try {
                Process process = new ProcessBuilder("espeak-ng", "--stdin", "-w", file.getPath(), "-v", voice,
                        "-s", String.valueOf(Math.round(175 * rate)), "-p", String.valueOf(Math.min(99, Math.round(50 * pitch))))
                        .redirectErrorStream(true).start();
                try (OutputStream stdin = process.getOutputStream()) {
                    stdin.write(text.toString().getBytes(StandardCharsets.UTF_8));
                }
                process.getInputStream().readAllBytes();
                if (process.waitFor() != 0) {
                    listener.onError(utteranceId, TextToSpeech.ERROR_SYNTHESIS);
                } else if (stopped) {
                    listener.onStop(utteranceId, true);
                } else {
                    listener.onDone(utteranceId);
                }
            } catch (Exception e) {
                listener.onError(utteranceId, TextToSpeech.ERROR_OUTPUT);
            }
        });
        return TextToSpeech.SUCCESS;
    }

    /** espeak-ng's voices, one for each of its languages, named by language ("en-us"). */
    public static synchronized Set<Voice> voices() {
        if (espeakVoices == null) {
            espeakVoices = new HashSet<>();
            try {
                Process process = new ProcessBuilder("espeak-ng", "--voices").start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    reader.readLine();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] columns = line.trim().split("\\s+");
                        String[] parts = columns[1].split("-");
                        Locale locale = parts.length > 1 && parts[1].length() == 2 ? new Locale(parts[0], parts[1].toUpperCase(Locale.ROOT)) : new Locale(parts[0]);
                        espeakVoices.add(new Voice(columns[1], locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>()));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("espeak-ng is needed by the engine stand-in", e);
            }
        }
        return espeakVoices;
    }
}
