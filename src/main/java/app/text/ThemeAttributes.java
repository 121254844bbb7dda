/*
 * Static helpers that resolve attributes from a context's current theme. getTypedValue resolves
 * with reference following enabled and returns null when the theme has no value. getThemeBoolean
 * turns a boolean-typed value into its flag and uses the default when the value is missing or has
 * another type. getRequiredThemeValue throws IllegalArgumentException naming the caller and the
 * attribute's resource name when no value is found.
 */
package app.text;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ThemeAttributes {

  public static @Nullable TypedValue getTypedValue(@NonNull final Context context,
                                                   @AttrRes final int attr) {
    final TypedValue value = new TypedValue();
    // Passing true follows references, so an attribute that points at another attribute yields the
    // final value.
    if (!context.getTheme().resolveAttribute(attr, value, true)) {
      return null;
    }
    return value;
  }

  public static boolean getThemeBoolean(@NonNull final Context context,
                                        @AttrRes final int attr, final boolean defaultValue) {
    final TypedValue typedValue = getTypedValue(context, attr);
    boolean result = defaultValue;
    if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_BOOLEAN) {
      // Any nonzero data counts as true.
      result = typedValue.data != 0;
    }
    return result;
  }

  public static @NonNull TypedValue getRequiredThemeValue(@NonNull Context context,
                                                          @NonNull final String name,
                                                          @AttrRes final int attr) {
    final TypedValue value = getTypedValue(context, attr);
    if (value == null) {
      // This should not happen if the _material_ theme (or its descendants) are applied to
      // the view hierarchy.
      throw new IllegalArgumentException(
              String.format("%1$s requires a value for the %2$s attribute to be set in your app"
                  + " theme. You can either set the attribute in your theme or update your theme to"
                  + " inherit from Theme.MaterialComponents (or a descendant).",
                name, context.getResources().getResourceName(attr)));
    }
    return value;
  }
}
