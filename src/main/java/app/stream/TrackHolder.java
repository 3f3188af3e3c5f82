/*
 * Pairs a track group with a ChunkLoader created for its manager, using a kind-0 DispatchHandler
 * owned by this holder and a ReplyCallback tied to the manager and source.
 */
package app.stream;

import common.ReplyCallback;
import source.TrackSource;

public final class TrackHolder {
    public final TrackManager owner;
    public final ChunkLoader chunk;
    public String label;
    public final TrackGroup group;

    public TrackHolder(TrackManager manager, TrackGroup trackGroup, int priority, TrackSource source, ChunkListener listener) {
        this.owner = manager;
        this.group = trackGroup;
        DispatchHandler proxy = new DispatchHandler(0, this);
        this.chunk = new ChunkLoader(priority, trackGroup, proxy,
                new ReplyCallback(manager, source, 7, false), listener);
    }
}
