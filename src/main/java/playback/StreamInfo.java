/*
 * An empty type returned by Renderer.getStreamInfo.
 */
package playback;

public class StreamInfo {
}
