/*
 * Supplies renderers for playback: the standard set built from the owner's Context, followed by
 * one new ObserverRenderer tied to the same owner, created fresh on each call.
 */
package app.webview.pigeon;

import android.os.Handler;

import java.util.Arrays;

import playback.RendererOutput;
import playback.StandardRendererFactory;
import playback.Renderer;
import playback.RendererSupplier;

/* Creates default renderers and a custom renderer that monitors playback position */
public final class RendererFactory implements RendererSupplier {
    public final VideoPlayer owner;

    public RendererFactory(VideoPlayer player) {
        this.owner = player;
    }

    @Override
    public final Renderer[] createRenderers(
            Handler handler,
            RendererOutput videoRendererEventListener,
            RendererOutput audioRendererEventListener,
            RendererOutput textRendererOutput,
            RendererOutput metadataRendererOutput) {
        VideoPlayer player = this.owner;
        Renderer[] renderers = new StandardRendererFactory(player.context).createRenderers(handler, videoRendererEventListener, audioRendererEventListener, textRendererOutput, metadataRendererOutput);
        // copyOf keeps the standard renderers in order and adds one null slot at the end, filled
        // next; e.g. four standard renderers give five, with the observer at index 4.
        Renderer[] extended = Arrays.copyOf(renderers, renderers.length + 1);
        extended[renderers.length] = new ObserverRenderer(player);
        return extended;
    }
}
