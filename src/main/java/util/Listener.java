/*
 * Single-method callback; sendReply receives the listener untyped, as Object.
 */
package util;

/** An event sent to one player listener. */
public interface Listener {
    void sendReply(Object listener);
}
