/*
 * Builds the renderer array from a handler and four outputs, in the order video, audio, text and
 * metadata.
 */
package playback;

import android.os.Handler;

public interface RendererSupplier {
    Renderer[] createRenderers(Handler handler, RendererOutput videoOutput, RendererOutput audioOutput,
                               RendererOutput textOutput, RendererOutput metadataOutput);
}
