/*
 * An unchecked error carrying a code, a message and a details object; the message is also passed
 * to RuntimeException, so getMessage returns it.
 */
package bridge;

/** An error with its own code, message and details, as the channel replies carry them. */
public class ChannelError extends RuntimeException {
    public final String code;
    public final String message;
    public final Object details;

    public ChannelError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.message = message;
        this.details = details;
    }
}
