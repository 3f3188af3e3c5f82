/*
 * Keeps the context and handler it was built with and passes each onPlaybackMoved to the Runnable
 * given at construction. The listener runs at once on the calling thread and is not posted through
 * the handler.
 */
package app.webview.pigeon;

import android.content.Context;
import android.os.Handler;

/**
 * The player that owns the renderers. When its ObserverRenderer sees playback move again after a
 * stall, it tells the listener its creator gave it.
 */
public final class VideoPlayer {
    public final Context context;
    public final Handler handler;
    public final Runnable playbackMovedListener;

    public VideoPlayer(Context context, Handler handler, Runnable playbackMovedListener) {
        this.context = context;
        this.handler = handler;
        this.playbackMovedListener = playbackMovedListener;
    }

    public void onPlaybackMoved() {
        playbackMovedListener.run();
    }
}
