/*
 * Named speech rate, pitch and volume. The no-argument constructor leaves the name null and all
 * three values zero.
 */
package app.voice.ui;

public final class VoicePreset {
    public String name;
    public int speechRate;
    public int pitch;
    public int volume;

    public VoicePreset(String name, int rate, int pitch, int volume) {
        this.name = name;
        this.speechRate = rate;
        this.pitch = pitch;
        this.volume = volume;
    }

    public VoicePreset() {}
}
