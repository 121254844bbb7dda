/*
 * Serves one accepted socket. run wraps the given input stream and the socket's output stream in a
 * ClientSession and calls execute repeatedly until the socket is closed. Any exception ends the
 * loop, and it is logged as severe unless it is a read timeout or a SocketException carrying the
 * server's shutdown message. However the loop ends, both streams and the socket are closed. The
 * handler then removes itself from the server's asyncRunner running collection, so each instance
 * serves a single connection.
 */
package app.server;

import app.support.TempFileManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

/**
 * Handles one session, i.e. parses the HTTP request and returns the response.
 */
public final class ConnectionHandler implements Runnable {
    public final HttpServer server;
    public final InputStream inputStream;
    public final Socket socket;


    public ConnectionHandler(HttpServer server, InputStream inputStream, Socket acceptSocket) {
        this.server = server;
        this.inputStream = inputStream;
        this.socket = acceptSocket;
    }

    @Override
    public final void run() {
        OutputStream outputStream = null;
        InputStream inputStream = this.inputStream;
        HttpServer server = this.server;
        Socket finalAccept = this.socket;
        try {
            outputStream = finalAccept.getOutputStream();
            TempFileManager tempFileManager = new TempFileManager(7);
            ClientSession session = new ClientSession(this.server, tempFileManager, this.inputStream, outputStream, finalAccept.getInetAddress());
            while (!finalAccept.isClosed()) {
                session.execute();
            }
        } catch (Exception e) {
            // A timeout or a shutdown-message socket error is an expected end of a session, so
            // neither is logged.
            if (!(e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage())) && !(e instanceof SocketTimeoutException)) {
                HttpServer.LOG.log(Level.SEVERE, "Communication with the client broken, or an bug in the handler code", e);
            }
        } finally {
            HttpServer.safeClose(outputStream);
            HttpServer.safeClose(inputStream);
            HttpServer.safeClose(finalAccept);
            server.asyncRunner.running.remove(this);
        }
    }
}
