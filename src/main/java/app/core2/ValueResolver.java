/*
 * Contract for looking up an int for a name, plainly or with an extra boolean flag.
 */
package app.core2;

public interface ValueResolver
{
    int lookupValue(final android.content.Context context, final String value);

    int lookupFlagged(final android.content.Context context, final String value, boolean forCalendar);
}
