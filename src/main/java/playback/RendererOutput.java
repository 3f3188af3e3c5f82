package playback;

/** Receives a renderer's output events. */
public interface RendererOutput {
}
