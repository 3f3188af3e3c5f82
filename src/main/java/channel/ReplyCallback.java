/*
 * One method, handleError; this is a separate type from common.ReplyCallback despite the shared
 * name.
 */
package channel;

/** Receives the Dart side's reply to a call made from here. */
public interface ReplyCallback {
    void handleError(Object reply);
}
