/*
 * An immutable record of one load whose headers map is stored as given, so changes made to that
 * map later show through; ParsedLoadTask carries one, and LoadEventDispatcher reports them.
 */
package source;

import android.net.Uri;

import java.util.Map;

/** What one load read: its spec, the uri and headers it got, its times and its byte count. */
public final class LoadEvent {
    public final Object dataSpec;
    public final Uri uri;
    public final Map headers;
    public final long elapsedMs;
    public final long durationMs;
    public final long bytesRead;

    public LoadEvent(Object dataSpec, Uri uri, Map headers, long elapsedMs, long durationMs, long bytesRead) {
        this.dataSpec = dataSpec;
        this.uri = uri;
        this.headers = headers;
        this.elapsedMs = elapsedMs;
        this.durationMs = durationMs;
        this.bytesRead = bytesRead;
    }
}
