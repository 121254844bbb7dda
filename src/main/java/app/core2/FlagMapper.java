/*
 * A ValueResolver that answers every plain lookup with its fixed code and every flagged lookup
 * with 0.
 */
package app.core2;

public final class FlagMapper implements ValueResolver
{
    public final int code;

    public FlagMapper(int code) { this.code = code; }

    public int mapCode() {
        // Only these six codes translate; anything else gives 0, e.g. 2 gives 10.
        switch (code) { case 2: return 10; case 5: return 11; case 29: return 12; case 42: return 16;
            case 22: return 1073741824; case 23: return 15; default: return 0; } }

    public int lookupValue(android.content.Context context, String name) { return code; }

    public int lookupFlagged(android.content.Context context, String name, boolean forCalendar) { return 0; }
}
