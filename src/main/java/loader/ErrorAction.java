/*
 * Immutable; retry is the only decision it carries.
 */
package loader;

/** What a loader does after a load error. */
public final class ErrorAction {
    public final boolean retry;

    public ErrorAction(boolean retry) {
        this.retry = retry;
    }
}
