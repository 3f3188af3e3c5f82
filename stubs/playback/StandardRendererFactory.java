package playback;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the player library's default renderer factory. The library's video, audio, text and
 * metadata renderers are not rebuilt here, so this factory gives none.
 */
public final class StandardRendererFactory implements RendererSupplier {
    public final Context context;

    public StandardRendererFactory(Context context) {
        this.context = context;
    }

    @Override
    public Renderer[] createRenderers(Handler handler, RendererOutput videoOutput, RendererOutput audioOutput,
                                      RendererOutput textOutput, RendererOutput metadataOutput) {
        return new Renderer[0];
    }
}
