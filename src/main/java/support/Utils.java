/*
 * Small helpers: a mutable one-element list, and a state check that throws IllegalStateException
 * with no message when the expression is false.
 */
package support;

import java.util.ArrayList;
import java.util.List;

public final class Utils {
    /** A list of one element, which may be null. */
    public static List listOf(Object element) {
        List list = new ArrayList(1);
        list.add(element);
        return list;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
