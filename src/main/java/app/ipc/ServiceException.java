/*
 * Checked exception that carries a message and, optionally, an underlying cause.
 */
package app.ipc;

public final class ServiceException extends Exception {
    public ServiceException(String message) { super(message); }
    public ServiceException(String message, Throwable cause) { super(message, cause); }
}
