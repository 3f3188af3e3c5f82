/*
 * Relays text-to-speech progress callbacks into TtsService state. Each callback is reposted to the
 * service's main handler, and only there is the utterance id parsed and matched against the
 * current request. Ids that are stale or fail to parse are therefore dropped, and all writes to
 * service fields happen on that handler.
 */
package speech;

import android.speech.tts.UtteranceProgressListener;

import com.talvazo.lifekit.TtsService;

/**
 * The engine's callbacks arrive on its own thread and are handed to the service's main handler.
 * Each acts only for the current request.
 */
public final class UtteranceProgressHandler extends UtteranceProgressListener {
    public final TtsService service;

    public UtteranceProgressHandler(TtsService service) {
        this.service = service;
    }

    /**
     * The check runs inside the posted task, so it sees the request that is current when the task
     * runs, not when the engine called.
     */
    private void post(String utteranceId, Runnable action) {
        service.mainHandler.post(() -> {
            UtteranceKey key = TtsService.parseUtteranceKey(service, utteranceId);
            if (key != null && TtsService.isCurrentRequest(service, key)) {
                action.run();
            }
        });
    }

    @Override
    public void onStart(String utteranceId) {
        post(utteranceId, service::cancelTimeout);
    }

    @Override
    public void onRangeStart(String utteranceId, int start, int end, int frame) {
        post(utteranceId, () -> {
            // charOffset becomes segmentOffset plus start, e.g. 120 and 7 give 127, before
            // progress is reported.
            service.charOffset = service.segmentOffset + start;
            service.dispatchState("playing", service.segmentIndex,
                    service.estimateSegmentProgress(service.segmentIndex, service.charOffset), service.sessionId);
        });
    }

    @Override
    public void onDone(String utteranceId) {
        post(utteranceId, () -> {
            service.charOffset = ((String) service.segments.get(service.segmentIndex)).length();
            service.pendingTask = new PendingSpeechTask(service);
            service.mainHandler.post(service.pendingTask);
        });
    }

    @Override
    public void onError(String utteranceId) {
        post(utteranceId, () -> {
            service.dispatchState("error", service.segmentIndex, service.getPlaybackPosition(), service.sessionId);
            service.stopPlayback();
        });
    }
}
