/*
 * Receives a font load's outcome: an error code, or the typeface and whether it was cached.
 */
package app.text;

import android.graphics.Typeface;

import androidx.annotation.NonNull;

public abstract class TextAppearanceCallback {
    public abstract void onFontFailed(int errorCode);

    public abstract void onFontApplied(@NonNull Typeface typeface, boolean fromMemoryCache);
}
