package androidx.lifecycle;

import app.webview.pigeon.ObserverRenderer;

/** Kind 13: tells the renderer's player that playback moved again. */
public final class p_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public p_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        ((ObserverRenderer) owner).owner.onPlaybackMoved();
    }
}
