package app.tts;

/** A speech engine of the phone: its package name, shown label and the details dialog's text. */
public final class EngineInfo {
    public final String name;
    public final String label;
    public String details = "";
    /** Whether the engine has a screen that installs voice data. */
    public boolean canInstallData;

    public EngineInfo(String name, String label) {
        this.name = name;
        this.label = label;
    }
}
