/*
 * Applies font results to the TypefaceTextHelper held as the target of a TaggedDispatcher. A
 * loaded typeface is passed to updateTypeface; on failure, the fallback typeface given at
 * construction is used instead. The helper is refreshed only when updateTypeface returns true.
 * Once cancelled is set, later callbacks do nothing.
 */
package app.text;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

import app.handlers.TaggedDispatcher;
import app.support.TypefaceTextHelper;

public final class FallbackFontCallback extends TextAppearanceCallback {

    public final @NonNull TaggedDispatcher owner;
    public final @NonNull Typeface typeface;
    public boolean cancelled;

    public FallbackFontCallback(TaggedDispatcher owner, Typeface typeface) {
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void onFontFailed(int errorCode) {
        if (cancelled) {
            return;
        }
        TypefaceTextHelper thiz = (TypefaceTextHelper) owner.target;
        if (thiz.updateTypeface(typeface)) {
            thiz.refresh(false);
        }
    }

    @Override
    public final void onFontApplied(@NonNull Typeface typeface, boolean fromMemoryCache) {
        if (cancelled) {
            return;
        }
        TypefaceTextHelper thiz = (TypefaceTextHelper) owner.target;
        if (thiz.updateTypeface(typeface)) {
            thiz.refresh(false);
        }
    }
}
