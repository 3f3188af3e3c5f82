/*
 * One no-argument callback, scheduleRefresh.
 */
package source;

public interface SourceListener {
    void scheduleRefresh();
}
