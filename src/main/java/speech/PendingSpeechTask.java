/*
 * Only the task currently stored in TtsService.pendingTask acts, and it clears that field before
 * speaking, so a task posted earlier and later replaced returns without any effect.
 */
package speech;

import com.talvazo.lifekit.TtsService;

/** Speaks on once a segment is done, unless another task has replaced it. */
public final class PendingSpeechTask implements Runnable {
    public final TtsService service;

    public PendingSpeechTask(TtsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.pendingTask != this) {
            return;
        }
        service.pendingTask = null;
        service.speakCurrentSegment();
    }
}
