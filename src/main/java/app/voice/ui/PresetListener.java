package app.voice.ui;

/** The screen that owns a PresetAdapter's rows (the presets screen). */
public interface PresetListener {
}
