/*
 * Value holder for timed items; endTime is computed once as startTime plus duration, e.g. 4000 and
 * 1000 give 5000.
 */
package subtitle;

import collect.TimedUriList;

/** Items shown from startTime for duration. */
public final class TimedItems {
    public final long startTime;
    public final long duration;
    public final long endTime;
    public final TimedUriList items;

    public TimedItems(long startTime, long duration, TimedUriList items) {
        this.startTime = startTime;
        this.duration = duration;
        this.endTime = startTime + duration;
        this.items = items;
    }
}
