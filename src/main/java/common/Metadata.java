/*
 * An empty type delivered to renderers through Renderer.onMetadata.
 */
package common;

public class Metadata {
}
