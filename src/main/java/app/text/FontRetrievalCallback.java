/*
 * Adapts ResourcesCompat font loading to a TextAppearanceCallback. On failure it marks the
 * TextAppearance font as loaded, so loadFont returns the current typeface without retrying, and
 * forwards the error code. On success it stores the font restyled with textStyle and reports it as
 * not coming from the memory cache.
 */
package app.text;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

public final class FontRetrievalCallback extends ResourcesCompat.FontCallback {

    public final @NonNull TextAppearanceCallback callback;
    public final @NonNull TextAppearance appearance;

    public FontRetrievalCallback(TextAppearance appearance, TextAppearanceCallback callback) {
        this.appearance = appearance;
        this.callback = callback;
    }

    @Override
    public final void onFontRetrievalFailed(int errorCode) {
        TextAppearance appearance = this.appearance;
        appearance.fontLoaded = true;
        callback.onFontFailed(errorCode);
    }

    @Override
    public final void onFontRetrieved(@NonNull Typeface font) {
        TextAppearance appearance = this.appearance;
        appearance.typeface = Typeface.create(font, appearance.textStyle);
        appearance.fontLoaded = true;
        callback.onFontApplied(appearance.typeface, false);
    }
}
