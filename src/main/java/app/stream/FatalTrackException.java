/*
 * Builds its message from the uri and keeps the cause, through StreamException's IOException
 * constructor.
 */
package app.stream;

import common.StreamException;

/** A track failure that reschedules loading rather than ending it. */
public final class FatalTrackException extends StreamException {
    public FatalTrackException(String uri, Throwable cause) {
        super(uri, cause);
    }
}
