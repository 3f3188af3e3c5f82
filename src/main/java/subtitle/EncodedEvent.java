/*
 * Immutable pairing of a time with encoded bytes; the array is held by reference, not copied.
 */
package subtitle;

/** An event's bytes at its time. */
public final class EncodedEvent {
    public final long time;
    public final byte[] bytes;

    public EncodedEvent(long time, byte[] bytes) {
        this.time = time;
        this.bytes = bytes;
    }
}
