/*
 * When run, casts owner to ObserverRenderer and calls onPlaybackMoved on that renderer's owner;
 * the run path does not branch on kind.
 */
package app.webview.pigeon;

/** Kind 13: tells the renderer's player that playback moved again. */
public final class PlaybackMovedNotice implements Runnable {
    public final int kind;
    public final Object owner;

    public PlaybackMovedNotice(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        ((ObserverRenderer) owner).owner.onPlaybackMoved();
    }
}
