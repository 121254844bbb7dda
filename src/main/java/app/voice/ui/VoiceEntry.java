/*
 * One list entry: a file name in the app files directory, a label and a key.
 */
package app.voice.ui;

public final class VoiceEntry {
    public String fileName;
    public String label;
    public String key;
}
