/*
 * Exception that carries an HTTP status: either one given with a message, or INTERNAL_ERROR when
 * it wraps an IOException as its cause.
 */
package app.server;

import app.http.HttpStatus;

import java.io.IOException;

public final class ResponseException extends Exception {

    public final HttpStatus status;

    public ResponseException(HttpStatus status, String message) {
        super(message);
        this.status = status;
    }

    public ResponseException(String message, IOException e) {
        super(message, e);
        this.status = HttpStatus.INTERNAL_ERROR;
    }

    public final HttpStatus getStatus() {
        return this.status;
    }
}
