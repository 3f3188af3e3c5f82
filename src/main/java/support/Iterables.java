/*
 * Static helpers over raw Iterables, each iterating once; toList is take with no limit, so both
 * return a new ArrayList.
 */
package support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Collection helpers. */
public final class Iterables {
    /** The least element by the comparator, the first of equals, or null when there is none. */
    public static Object minWithOrNull(Iterable items, Comparator comparator) {
        Object least = null;
        // found, not a null test on least, marks that an element was seen, so a null element can
        // still be the minimum.
        boolean found = false;
        for (Object item : items) {
            if (!found || comparator.compare(item, least) < 0) {
                least = item;
                found = true;
            }
        }
        return least;
    }

    /** The sum of the numbers, as a double. */
    public static double sum(Iterable numbers) {
        double sum = 0.0;
        for (Object number : numbers) {
            // A non-Number element throws ClassCastException; an empty Iterable gives 0.0.
            sum += ((Number) number).doubleValue();
        }
        return sum;
    }

    /** The first n elements, or all of them when there are fewer. */
    public static List take(Iterable items, int n) {
        List first = new ArrayList();
        for (Object item : items) {
            // Because the check comes before adding, one element past n is drawn before stopping;
            // n of zero or less gives an empty list.
            if (first.size() >= n) {
                break;
            }
            first.add(item);
        }
        return first;
    }

    /** A copy of the elements in a list. */
    public static List toList(Iterable items) {
        return take(items, Integer.MAX_VALUE);
    }

    /** A size hint: the size of a collection, else 10. */
    public static int sizeHint(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
