/*
 * An unchecked exception that carries only a message.
 */
package errors;

public final class PlaybackTimeoutException extends RuntimeException {
    public PlaybackTimeoutException(String message) {
        super(message);
    }
}
