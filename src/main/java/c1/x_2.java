package c1;

import java.util.Comparator;
import java.util.function.Function;

/** Kind 1 compares by the given keys in order; the first difference wins and null comes first. */
public final class x_2 implements Comparator {
    public final int kind;
    public final Function[] keys;

    public x_2(int kind, Function[] keys) {
        this.kind = kind;
        this.keys = keys;
    }

    @Override
    public int compare(Object first, Object second) {
        for (Function key : keys) {
            Comparable a = (Comparable) key.apply(first);
            Comparable b = (Comparable) key.apply(second);
            int result = a == b ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
