/*
 * retry runs the attempt synchronously on the calling thread on every call; failureSink is only
 * stored here so that the attempt's failures have a place to go.
 */
package media;

import java.io.IOException;

/** A load that can be tried again; a failure goes to failureSink. */
public final class RetryTask {
    public final Runnable attempt;
    public final FailureSink failureSink;

    public RetryTask(Runnable attempt, FailureSink failureSink) {
        this.attempt = attempt;
        this.failureSink = failureSink;
    }

    public void retry() {
        attempt.run();
    }

    public interface FailureSink {
        void fail(IOException error);
    }
}
