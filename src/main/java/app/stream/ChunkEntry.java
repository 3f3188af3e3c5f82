/*
 * Marks one TrackHolder's loading as released; TrackManager skips released entries both when
 * scheduling loads and when measuring position.
 */
package app.stream;

/** A TrackManager's entry for one holder's loading. */
public final class ChunkEntry {
    public final TrackHolder holder;
    public boolean released;

    public ChunkEntry(TrackHolder holder) {
        this.holder = holder;
    }

    public void release() {
        released = true;
    }
}
