/*
 * The receiving side of a message channel; the answer goes back through the given Responder.
 */
package channel;

import callbacks.Responder;

/** Receives a host call's arguments and answers through the responder. */
public interface MessageHandler {
    void handleChannelMessage(Object arguments, Responder callback);
}
