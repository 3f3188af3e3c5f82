/*
 * An immutable empty map plus mapOf, which builds an insertion-ordered map from Pairs.
 */
package collections;

import android.util.Pair;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    public static final Map EMPTY = Collections.emptyMap();

    /** A map of the pairs, in their order. */
    public static Map mapOf(Pair[] pairs) {
        Map map = new LinkedHashMap(pairs.length * 2);
        for (Pair pair : pairs) {
            // A repeated key keeps its first slot but takes the later value.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
