/*
 * An immutable triple of uri, position and sequence number; PayloadEncoder writes each one as a
 * UTF uri, a long position and an int sequence.
 */
package app.stream;

import android.net.Uri;

/** A track's uri with the position and sequence number that its timing gives. */
public final class TimedUri {
    public final Uri uri;
    public final long positionUs;
    public final int sequence;

    public TimedUri(Uri uri, long positionUs, int sequence) {
        this.uri = uri;
        this.positionUs = positionUs;
        this.sequence = sequence;
    }
}
