package app.preview;

import android.widget.TextView;

/** Holds the sample text that a font size bar resizes. */
public final class PreviewHolder {
    public final TextView previewText;

    public PreviewHolder(TextView previewText) {
        this.previewText = previewText;
    }
}
