package app.handlers;

/**
 * The client that TalkItService reports speech events to; the activity registers itself as
 * TalkItService.listener.
 */
public interface ServiceListener {
}
