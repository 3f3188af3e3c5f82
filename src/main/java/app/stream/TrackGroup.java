/*
 * Wraps a single immutable uri; ChunkLoader keeps one as the track it loads.
 */
package app.stream;

import android.net.Uri;

/** A track of the stream, at its uri. */
public final class TrackGroup {
    public final Uri uri;

    public TrackGroup(Uri uri) {
        this.uri = uri;
    }
}
