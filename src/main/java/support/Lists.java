/*
 * Copies an array into a new resizable ArrayList that later array writes do not affect.
 */
package support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Lists {
    public static List listOf(Object[] elements) {
        return new ArrayList(Arrays.asList(elements));
    }
}
