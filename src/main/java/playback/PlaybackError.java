/*
 * A checked exception whose message comes from the cause through Exception(Throwable); it keeps
 * type and error code as plain ints.
 */
package playback;

/** A playback failure: its type, its cause and its error code. */
public final class PlaybackError extends Exception {
    public final int type;
    public final int errorCode;

    public PlaybackError(int type, Exception cause, int errorCode) {
        super(cause);
        this.type = type;
        this.errorCode = errorCode;
    }
}
