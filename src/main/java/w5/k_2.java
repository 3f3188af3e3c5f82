package w5;

import java.util.Collection;

public final class k_2 {
    /** A size hint: the size of a collection, else 10. */
    public static int v(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
