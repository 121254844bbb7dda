package app.handlers;

import app.server.RequestRouter;

import fi.iki.elonen.NanoHTTPD;

import com.nortetra.talkit.TalkItService;

import java.util.List;
import java.util.Map;

/**
 * HTTP server bound to a port that keeps its owning service and a current response; RequestRouter
 * answers each request.
 */
public final class ServerSession extends NanoHTTPD {

    public final TalkItService service;
    public Response response;
    public String path;
    public Map<String, List<String>> params;

    public ServerSession(final TalkItService owner, final int port) {
        super(port);
        // Until replaced, the response is 200 with an empty text/html body.
        this.response = newFixedLengthResponse(Response.Status.OK, "text/html", "");
        this.service = owner;
    }

    @Override
    public Response serve(IHTTPSession session) {
        return new RequestRouter(this).serve(session);
    }
}
