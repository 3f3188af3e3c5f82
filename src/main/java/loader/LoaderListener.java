/*
 * Three callbacks for the end of a load; only onLoadError returns a value, an ErrorAction that
 * decides whether to retry, and only it receives the error count.
 */
package loader;

import java.io.IOException;

/** Told how each load ended. */
public interface LoaderListener {
    void onLoadCompleted(LoadTask task, long elapsedMs, long durationMs);

    void onLoadCanceled(LoadTask task, long elapsedMs, long durationMs, boolean released);

    ErrorAction onLoadError(LoadTask task, long elapsedMs, long durationMs, IOException error, int errorCount);
}
