package app.preview;

import app.ads.ValueChangeListener;

/** A MySeekBar listener whose target is the PreviewHolder whose text follows the bar's value. */
public final class PreviewWrapper implements ValueChangeListener {
    public final Object target;

    public PreviewWrapper(PreviewHolder target) {
        this.target = target;
    }
}
