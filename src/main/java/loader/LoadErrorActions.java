/*
 * Two shared ErrorAction instances, one that retries and one that does not, for listeners to
 * return.
 */
package loader;

public final class LoadErrorActions {
    public static final ErrorAction RETRY = new ErrorAction(true);
    public static final ErrorAction DONT_RETRY = new ErrorAction(false);
}
