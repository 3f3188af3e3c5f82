/*
 * Records what happens to a timing load rather than acting on it: each callback stores its
 * argument in a public field and replaces the earlier value, onCancelled keeps only the task and
 * drops both times, and timeOffset is never written in this class.
 */
package media;

import java.io.IOException;

import loader.ParsedLoadTask;
import source.LoadEventDispatcher;

/** Handles a timing load: its clock, where its events go, and the time offset it yields. */
public final class ChunkHandler {
    public final Object clock;
    public final LoadEventDispatcher dispatcher;
    public long timeOffset;
    public boolean dataReady;
    public ParsedLoadTask cancelled;
    public IOException fatalError;

    public ChunkHandler(Object clock, LoadEventDispatcher dispatcher) {
        this.clock = clock;
        this.dispatcher = dispatcher;
    }

    public void onDataReady(boolean ready) {
        dataReady = ready;
    }

    public void onCancelled(ParsedLoadTask task, long elapsedMs, long durationMs) {
        cancelled = task;
    }

    public void onFatal(IOException error) {
        fatalError = error;
    }
}
