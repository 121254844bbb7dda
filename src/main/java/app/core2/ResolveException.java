/*
 * Checked exception carrying a message and, optionally, a cause.
 */
package app.core2;

public final class ResolveException extends Exception
{
    public ResolveException(String message) { super(message); }

    public ResolveException(String message, Throwable cause) { super(message, cause); }
}
