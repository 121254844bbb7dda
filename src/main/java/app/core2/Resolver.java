/*
 * Contract turning a context, a string and an optional ValueResolver into a ResultHolder.
 */
package app.core2;

public interface Resolver
{
    ResultHolder resolve(final android.content.Context context, final String value, final ValueResolver optional);
}
