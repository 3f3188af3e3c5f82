/*
 * An empty type taken by Capabilities.supportsFormat, Renderer.enable and Renderer.replaceStream.
 */
package common;

public class Format {
}
