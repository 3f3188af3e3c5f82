/*
 * Single-method interface, so a lambda can supply it, as the tests do.
 */
package webview;

/** Acts on the instance with the given identifier; the host's instance manager implements it. */
public interface InstanceHandler {
    void handle(long identifier, CompletionCallback callback);
}
