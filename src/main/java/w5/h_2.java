package w5;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Collection helpers. */
public final class h_2 {
    /** The least element by the comparator, the first of equals, or null when there is none. */
    public static Object y(Iterable items, Comparator comparator) {
        Object least = null;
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
    public static double z(Iterable numbers) {
        double sum = 0.0;
        for (Object number : numbers) {
            sum += ((Number) number).doubleValue();
        }
        return sum;
    }

    /** The first n elements, or all of them when there are fewer. */
    public static List A(Iterable items, int n) {
        List first = new ArrayList();
        for (Object item : items) {
            if (first.size() >= n) {
                break;
            }
            first.add(item);
        }
        return first;
    }

    /** A copy of the elements in a list. */
    public static List C(Iterable items) {
        return A(items, Integer.MAX_VALUE);
    }
}
