/*
 * Holds the reply target untyped; the tests pass a key event sink.
 */
package webview;

/** A key event sent to the Dart side; its reply goes to target. */
public final class KeyEventReply {
    public final Object target;

    public KeyEventReply(Object target) {
        this.target = target;
    }
}
