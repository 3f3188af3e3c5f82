/*
 * An empty type passed to Renderer.handleMessage.
 */
package session;

public class PlayCommand {
}
