/*
 * Wraps another TextAppearanceCallback. A fetched typeface is first applied to the given TextPaint
 * through the TextAppearance's applyTypeface, then passed on with the same fromMemoryCache flag.
 * Failures are forwarded unchanged and leave the paint untouched.
 */
package app.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

public final class PaintFontCallback extends TextAppearanceCallback {

    public final @NonNull TextAppearance appearance;
    public final @NonNull TextPaint paint;
    public final @NonNull Context context;
    public final @NonNull TextAppearanceCallback callback;

    public PaintFontCallback(TextAppearance appearance, Context context, TextPaint paint, TextAppearanceCallback callback) {
        this.appearance = appearance;
        this.context = context;
        this.paint = paint;
        this.callback = callback;
    }

    @Override
    public final void onFontFailed(int errorCode) {
        callback.onFontFailed(errorCode);
    }

    @Override
    public final void onFontApplied(@NonNull Typeface typeface, boolean fromMemoryCache) {
        appearance.applyTypeface(context, paint, typeface);
        callback.onFontApplied(typeface, fromMemoryCache);
    }
}
