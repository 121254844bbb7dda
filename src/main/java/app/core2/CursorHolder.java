/*
 * Mutable box for one Cursor reference, null until set.
 */
package app.core2;

public final class CursorHolder
{
    public android.database.Cursor cursor = null;

    public CursorHolder() {}
}
