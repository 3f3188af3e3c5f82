/*
 * Keeps a stream's chunk entries and the loading state they drive: scheduleLoads moves the state
 * to LOADING when any entry is unreleased, getRequestedPosition takes the furthest position among
 * the unreleased entries' holders, and seekTo records a target in both seek fields before
 * rescheduling. The raw lists are cast element by element to ChunkEntry, so only ChunkEntry
 * objects may go into chunkEntries.
 */
package app.stream;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;

import common.StreamException;

/**
 * The tracks of a stream and the loading of their chunks. Seek positions use
 * -9223372036854775807 for none.
 */
public final class TrackManager {
    public static final int IDLE = 0;
    public static final int LOADED = 1;
    public static final int LOADING = 2;
    public static final long UNSET = -9223372036854775807L;

    public final Handler handler;
    public final StreamCallbacks playbackHolder;
    public final ArrayList trackHolders = new ArrayList();
    public final ArrayList chunkEntries = new ArrayList();
    public final LoadingState loadingState = new LoadingState();
    public boolean released;
    public boolean hasStarted;
    public IOException loadError;
    public StreamException pendingError;
    public int bindRetries;
    public boolean pendingSeek;
    /**
     * All three seek fields start at UNSET, so hasPendingSeek stays false until seekTo runs.
     */
    public long seekFromUs = UNSET;
    public long seekToUs = UNSET;
    public long deferredSeekUs = UNSET;

    public TrackManager(Handler handler, StreamCallbacks playbackHolder) {
        this.handler = handler;
        this.playbackHolder = playbackHolder;
    }

    /** Puts the manager back to loading when it has unreleased entries. */
    public static void scheduleLoads(TrackManager manager) {
        // Stops at the first unreleased entry; with no entries, or with all of them released, the
        // state is left as it was rather than set to IDLE.
        for (Object entry : manager.chunkEntries) {
            if (!((ChunkEntry) entry).released) {
                manager.loadingState.state = LOADING;
                return;
            }
        }
    }

    /** The furthest position that the unreleased entries' loaders have reached, or 0. */
    public long getRequestedPosition() {
        // Starting at 0 makes an empty or fully released list give 0; entries at 2000 and 5000,
        // with the 5000 one released, give 2000.
        long position = 0;
        for (Object entry : chunkEntries) {
            if (!((ChunkEntry) entry).released) {
                position = Math.max(position, ((ChunkEntry) entry).holder.chunk.positionUs);
            }
        }
        return position;
    }

    public boolean hasPendingSeek() {
        return seekToUs != UNSET;
    }

    /** Records the seek target, from and to the same position, and loads again. */
    public void seekTo(long positionUs) {
        seekFromUs = positionUs;
        seekToUs = positionUs;
        scheduleLoads(this);
    }

    public static final class LoadingState {
        public int state = IDLE;
    }
}
