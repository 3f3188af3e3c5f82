/*
 * Appends each TimedItems to a public list, keeping arrival order and duplicates.
 */
package collect;

import java.util.ArrayList;
import java.util.List;

import subtitle.TimedItems;

/** Collects the timed items put into it, in order. */
public final class ItemSink {
    public final List<TimedItems> items = new ArrayList<>();

    public void put(TimedItems item) {
        items.add(item);
    }
}
