/*
 * A single callback; implementers receive only the handled flag, not the key event itself.
 */
package input;

/** Told whether the Dart side handled a key event. */
public interface KeyEventSink {
    void onKeyHandled(boolean handled);
}
