/*
 * Armed with the session and segment that are current when it is created; when run, it acts only
 * while it is still the service's timeoutTask and the service is still on that same session and
 * segment.
 */
package speech;

import com.talvazo.lifekit.TtsService;

/** The watchdog: speech that has not started in time reports "error" and stops. */
public final class StartTimeoutTask implements Runnable {
    public final TtsService service;
    public final int sessionId;
    public final int segmentIndex;

    public StartTimeoutTask(TtsService service, int sessionId, int segmentIndex) {
        this.service = service;
        this.sessionId = sessionId;
        this.segmentIndex = segmentIndex;
    }

    @Override
    public void run() {
        // A task armed for segment 2 does nothing once segmentIndex has moved on to 3, and nothing
        // once a newer timeout task has replaced it.
        if (service.timeoutTask != this || service.sessionId != sessionId || service.segmentIndex != segmentIndex) {
            return;
        }
        service.dispatchState("error", segmentIndex, service.getPlaybackPosition(), sessionId);
        service.stopPlayback();
    }
}
