/*
 * A Runnable that, for every kind, calls TrackManager.scheduleLoads on its manager when the
 * handler runs it.
 */
package app.stream;

/** The refresh, posted to the manager's handler: kind 1 schedules the manager's loads. */
public final class ScheduleTask implements Runnable {
    public final TrackManager manager;
    public final int kind;

    public ScheduleTask(TrackManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        TrackManager.scheduleLoads(manager);
    }
}
