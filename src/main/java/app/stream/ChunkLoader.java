/*
 * Holds the parameters for loading one track's chunks: its priority, the TrackGroup it loads, the
 * handler, reply callback and listener it reports through, and a mutable State for the start
 * position and end index.
 */
package app.stream;

import common.ReplyCallback;
import loader.LoadTask;

/** Loads one track's chunks; dataSpec is the track it loads. */
public final class ChunkLoader implements LoadTask {
    public final int priority;
    public final TrackGroup dataSpec;
    public final DispatchHandler proxy;
    public final ReplyCallback callback;
    public final ChunkListener listener;
    /**
     * Final, so a pinned flag set on this State lasts for the loader's whole life.
     */
    public final State state = new State();
    public long timestampMs;
    public long positionUs;

    public ChunkLoader(int priority, TrackGroup dataSpec, DispatchHandler proxy, ReplyCallback callback, ChunkListener listener) {
        this.priority = priority;
        this.dataSpec = dataSpec;
        this.proxy = proxy;
        this.callback = callback;
        this.listener = listener;
    }

    /** Where loading starts and ends; a pinned state is not changed by track timing. */
    public static final class State {
        public boolean pinned;
        public long startUs;
        public int endIndex;
    }
}
