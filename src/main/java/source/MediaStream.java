/*
 * An empty type passed to Renderer.enable and replaceStream and returned by getStream.
 */
package source;

public class MediaStream {
}
