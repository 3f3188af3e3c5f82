/*
 * Two reports for the end of a load; loadFailed also carries the error and whether the load was
 * canceled.
 */
package source;

import java.io.IOException;

/** Sends load events to the player's listeners; the player hands it in. */
public interface LoadEventDispatcher {
    void loadCompleted(LoadEvent event, int dataType);

    void loadFailed(LoadEvent event, int dataType, IOException error, boolean wasCanceled);
}
