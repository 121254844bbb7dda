package app.handlers;

import app.http.Response;
import app.http.Status;
import app.server.HttpServer;

import com.nortetra.talkit.TalkItService;

import java.util.Map;

/**
 * HTTP server bound to a port that keeps its owning service and a current response.
 */
public final class ServerSession extends HttpServer {

    public final TalkItService service;
    public Response response;
    public String path;
    public Map params;

    public ServerSession(final TalkItService owner, final int port) {
        super(port);
        // Until replaced, the response is 200 with an empty text/html body.
        this.response = Response.create(Status.OK, "text/html", "");
        this.service = owner;
    }
}
