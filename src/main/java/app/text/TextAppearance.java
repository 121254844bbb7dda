/*
 * Reads text styling from a style resource once, at construction, and applies it to a TextPaint.
 * The typeface is filled in one of three ways: by resolveTypeface from the family name or
 * typefaceIndex, synchronously by loadFont from a font resource, or asynchronously by fetchFont
 * through FontRetrievalCallback. fontLoaded records that no further loading is needed. applyFont,
 * and updateDrawState through it, applies a font at once; when the resource font is not yet
 * cached, it also starts a fetch whose result is reapplied to the same paint through
 * PaintFontCallback before reaching the caller's callback.
 */
package app.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.core.content.res.ResourcesCompat;

public final class TextAppearance {

    public final float letterSpacing;
    public final int textStyle;
    /**
     * Stays null until a resolve or load method runs; applyTypeface reads its style, so a typeface
     * must be set before it is applied.
     */
    public Typeface typeface;
    public float textSize;
    public final int fontResId;
    public final String fontFamilyName;

    public @Nullable
    ColorStateList textColor;

    public final @Nullable ColorStateList shadowColor;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public final int typefaceIndex;

    public final boolean hasLetterSpacing;

    /**
     * Once true, loadFont returns the stored typeface and fetchFont reports it at once instead of
     * fetching.
     */
    public boolean fontLoaded = false;

    public TextAppearance(@NonNull Context context, @StyleRes int id) {
        final TypedArray a = context.obtainStyledAttributes(id, R.styleable.TextAppearance);

        textSize = a.getDimension(0, 0);
        textColor = CopyProgressDialog.getColorStateList(context, a, 3);
        CopyProgressDialog.getColorStateList(context, a, 4);
        CopyProgressDialog.getColorStateList(context, a, 5);
        textStyle = a.getInt(2, Typeface.NORMAL);
        typefaceIndex = a.getInt(1, 1);
        // The font family is read from index 12 when that index holds a value, otherwise from
        // index 10. The resource id and the string form both come from the chosen index.
        int fontFamilyResourceId = 12;

        if (!a.hasValue(12)) {
            fontFamilyResourceId = 10;
        }

        // ID_NULL here means there is no font resource, and fetchFont then reports the fallback
        // typeface as final.
        fontResId = a.getResourceId(fontFamilyResourceId, ResourcesCompat.ID_NULL);
        fontFamilyName = a.getString(fontFamilyResourceId);
        a.getBoolean(14, false);

        shadowColor = CopyProgressDialog.getColorStateList(context, a, 6);
        shadowDx = a.getFloat(7, 0);
        shadowDy = a.getFloat(8, 0);
        shadowRadius = a.getFloat(9, 0);

        a.recycle();

        final TypedArray platforma = context.obtainStyledAttributes(id, R.styleable.MaterialTextAppearance);

        // hasLetterSpacing tells an unset value apart from an explicit 0, so applyTypeface leaves
        // the paint's letter spacing alone when it is unset.
        hasLetterSpacing = platforma.hasValue(0);
        letterSpacing = platforma.getFloat(0, 0);
        platforma.recycle();
    }

    /**
     * Non destructive Typeface creation.
     */
    public final void resolveTypeface() {
        // Any typeface already set is kept. Otherwise the family name is tried first, then
        // typefaceIndex: 1 maps to sans-serif, 2 to serif, 3 to monospace and anything else to the
        // default, restyled with textStyle.
        int style = textStyle;
        if (typeface == null && fontFamilyName != null) {
            typeface = Typeface.create(fontFamilyName, style);
        }
        if (typeface == null) {
            switch (typefaceIndex) {
                case 1:
                    typeface = Typeface.SANS_SERIF;
                    break;
                case 2:
                    typeface = Typeface.SERIF;
                    break;
                case 3:
                    typeface = Typeface.MONOSPACE;
                    break;
                default:
                    typeface = Typeface.DEFAULT;
                    break;
            }
            typeface = Typeface.create(typeface, style);
        }
    }

    @NonNull
    public final Typeface loadFont(final Context context) {
        if (fontLoaded) {
            return typeface;
        }
        // A restricted context skips resource loading and falls through to the resolveTypeface
        // fallback.
        if (!context.isRestricted()) {
            try {
                typeface = ResourcesCompat.getFont(context, fontResId);
                if (typeface != null) {
                    typeface = Typeface.create(typeface, textStyle);
                }
            } catch (UnsupportedOperationException | Resources.NotFoundException e) {
                // Expected if it is not a font resource.
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            }
        }
        resolveTypeface();
        // fontLoaded is set even when loading failed, so later calls return the stored typeface
        // without retrying.
        fontLoaded = true;
        return typeface;
    }

    public final void fetchFont(final Context context, final TextAppearanceCallback tacb) {

        // A font already in the ResourcesCompat cache is loaded synchronously. Otherwise a
        // fallback is resolved first, so a typeface exists while the fetch runs.
        if (fontResId != ResourcesCompat.ID_NULL && ResourcesCompat.getCachedFont(context, fontResId) != null) {
            loadFont(context);
        } else {
            resolveTypeface();
        }

        // Without a font resource there is nothing to fetch, so the fallback counts as final and
        // the callback fires at once with fromMemoryCache set to true.
        if (fontResId == ResourcesCompat.ID_NULL) {
            fontLoaded = true;
        }

        if (fontLoaded) {
            tacb.onFontApplied(typeface, true);
            return;
        }

        try {
            // No handler is passed. FontRetrievalCallback sets fontLoaded and forwards the outcome
            // to tacb.
            ResourcesCompat.getFont(context, fontResId, new FontRetrievalCallback(this, tacb), null);
        } catch (Resources.NotFoundException e) {
            // font was not found and cannot be retrieved.
            fontLoaded = true;
            // Both error paths mark the font as loaded, so loadFont will not retry, and each
            // reports its own code to the callback.
            tacb.onFontFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            fontLoaded = true;
            tacb.onFontFailed(-3);
        }
    }

    public final void updateDrawState(@NonNull Context context, @NonNull TextPaint textPaint, @NonNull TextAppearanceCallback callback) {
        applyFont(context, textPaint, callback);
        // The color is picked for the paint's current drawableState, falling back to the list's
        // default; black is used when no text color is set.
        if (textColor != null) {
            textPaint.setColor(textColor.getColorForState(textPaint.drawableState, textColor.getDefaultColor()));
        } else {
            textPaint.setColor(Color.BLACK);
        }
        // A transparent color is used when no shadow color is given, so the shadow layer is set on
        // every call.
        int shadowColorInt = shadowColor != null ? shadowColor.getColorForState(textPaint.drawableState, shadowColor.getDefaultColor()) : Color.TRANSPARENT;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColorInt);
    }


    public final void applyFont(@NonNull final Context context, @NonNull final TextPaint textPaint, @NonNull final TextAppearanceCallback callback) {

        if (fontResId != ResourcesCompat.ID_NULL && ResourcesCompat.getCachedFont(context, fontResId) != null) {
            Typeface typeface = loadFont(context);
            applyTypeface(context, textPaint, typeface);
        } else {
            // The fallback is applied first so the paint is usable before the fetch finishes; a
            // later success reapplies the fetched typeface through PaintFontCallback.
            resolveTypeface();
            applyTypeface(context, textPaint, typeface);

            // Start the fetch. The callback may be called back synchronously.
            fetchFont(context, new PaintFontCallback(this, context, textPaint, callback));
        }
    }


    public final void applyTypeface(Context context, TextPaint tv, Typeface tf) {
        // applyConfiguration may return a replacement suited to the current configuration; a null
        // result keeps the given typeface.
        Typeface wrapper = TypefaceUtils.applyConfiguration(context.getResources().getConfiguration(), tf);
        if (wrapper != null)
            tf = wrapper;
        tv.setTypeface(tf);
        int style = this.textStyle;
        // Only the styles the typeface lacks are faked. For textStyle BOLD_ITALIC (3) on a BOLD
        // (1) typeface, need is 2, so fake bold stays off and the text is skewed by -0.25.
        int need = style & ~tf.getStyle();
        tv.setFakeBoldText((need & Typeface.BOLD) != 0);
        tv.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        // textSize was read by getDimension, so it is already in pixels.
        tv.setTextSize(textSize);

        if (hasLetterSpacing) {
            tv.setLetterSpacing(letterSpacing);
        }
    }
}
