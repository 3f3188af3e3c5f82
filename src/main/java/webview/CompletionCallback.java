/*
 * Holds a reference to the InstanceManagerApi and has no behaviour of its own.
 */
package webview;

/** Handed to an InstanceHandler with the API whose call it completes. */
public final class CompletionCallback {
    public final InstanceManagerApi api;

    public CompletionCallback(InstanceManagerApi api) {
        this.api = api;
    }
}
