package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.voice.ui.VoicePreset;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;

/**
 * The app's settings, kept in static fields and stored in the default SharedPreferences. Speech
 * values are percentages: 100 is the engine's normal rate, pitch and full volume.
 */
public final class AppSettings {
    public static final int DEFAULT_RATE = 100;
    public static final int DEFAULT_PITCH = 100;
    public static final int DEFAULT_VOLUME = 100;
    public static final String DEFAULT_LOCALE = "en_US";

    public static float fontSize = 18;
    /** The speech language as language or language_country, e.g. "en_US". */
    public static String language = DEFAULT_LOCALE;
    public static int speechRate = DEFAULT_RATE;
    public static int speechPitch = DEFAULT_PITCH;
    public static int volume = DEFAULT_VOLUME;
    /** The voice of the online speech screen. */
    public static String voiceName = "";
    /** The online speech engine, by its shown name. */
    public static String engineName = "";
    /** The package of the phone's speech engine; empty for the system default. */
    public static String enginePackage = "";
    /** The name of the phone engine's voice picked in the voice sheet. */
    public static String systemVoice = "";
    public static boolean nightMode;
    public static boolean keepScreenOn;

    public static void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        fontSize = prefs.getFloat("font_size", 18);
        language = prefs.getString("language", DEFAULT_LOCALE);
        speechRate = prefs.getInt("speech_rate", DEFAULT_RATE);
        speechPitch = prefs.getInt("speech_pitch", DEFAULT_PITCH);
        volume = prefs.getInt("volume", DEFAULT_VOLUME);
        voiceName = prefs.getString("voice_name", "");
        engineName = prefs.getString("engine_name", context.getString(com.nortetra.talkit.R.string.engine_google));
        enginePackage = prefs.getString("engine_package", "");
        systemVoice = prefs.getString("system_voice", "");
        nightMode = prefs.getBoolean("night_mode", false);
        keepScreenOn = prefs.getBoolean("keep_screen_on", false);
    }

    public static void save(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("font_size", fontSize)
                .putString("language", language)
                .putInt("speech_rate", speechRate)
                .putInt("speech_pitch", speechPitch)
                .putInt("volume", volume)
                .putString("voice_name", voiceName)
                .putString("engine_name", engineName)
                .putString("engine_package", enginePackage)
                .putString("system_voice", systemVoice)
                .apply();
    }

    /** "en_US" gives the locale en-US, "en" the language alone. */
    public static Locale toLocale(String key) {
        String[] parts = key.split("[_-]", 3);
        return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
    }

    /** A file-name-safe key for a text: the hex MD5 of its UTF-8 bytes. */
    public static String cacheKey(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    /** A preset is stored as "p_" + name holding "rate,pitch,volume"; null when there is none. */
    public static VoicePreset getPreset(SharedPreferences prefs, String name) {
        String value = prefs.getString("p_" + name, null);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        return new VoicePreset(name, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public static void savePreset(Context context, VoicePreset preset) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        HashSet<String> names = new HashSet<>(prefs.getStringSet("presets", new HashSet<>()));
        names.add(preset.name);
        prefs.edit().putStringSet("presets", names)
                .putString("p_" + preset.name, preset.speechRate + "," + preset.pitch + "," + preset.volume)
                .apply();
    }

    /** The preset's position in the name-sorted list that the presets screen shows. */
    public static int indexOfPreset(Context context, String name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int index = 0;
        for (String other : prefs.getStringSet("presets", new HashSet<>())) {
            if (other.compareTo(name) < 0) {
                index++;
            }
        }
        return index;
    }
}
