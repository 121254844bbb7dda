package app.dialogs;

/** Kind 0 accepts a name that is not blank and has no comma, the separator of stored presets. */
public final class InputValidator {
    public final int kind;

    public InputValidator(int kind) {
        this.kind = kind;
    }

    public boolean isValid(String text) {
        return !text.trim().isEmpty() && text.indexOf(',') < 0;
    }
}
