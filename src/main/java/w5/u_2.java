package w5;

import java.util.LinkedHashMap;
import java.util.Map;

import v5.b_2;

public final class u_2 {
    /** A map of the pairs, in their order. */
    public static Map j(b_2[] pairs) {
        Map map = new LinkedHashMap(pairs.length * 2);
        for (b_2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
