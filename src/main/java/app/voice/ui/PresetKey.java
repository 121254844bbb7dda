/*
 * Name with an optional variant. toString gives "x_y" for name "x" and variant "y", and the name
 * alone when the variant is null or empty.
 */
package app.voice.ui;

public final class PresetKey {
    public String name;
    public String variant;
    public String label;

    @Override
    public String toString() {
        if (this.variant == null || this.variant.isEmpty()) {
            return this.name;
        } else {
            return this.name + "_" + this.variant;
        }
    }
}
