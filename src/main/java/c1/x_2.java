package c1;

import h6.l_2;

import java.util.Comparator;

/** Kind 1 compares by the given keys in order; the first difference wins and null comes first. */
public final class x_2 implements Comparator {
    public final int kind;
    public final l_2[] keys;

    public x_2(int kind, l_2[] keys) {
        this.kind = kind;
        this.keys = keys;
    }

    @Override
    public int compare(Object first, Object second) {
        for (l_2 key : keys) {
            Comparable a = (Comparable) key.a(first);
            Comparable b = (Comparable) key.a(second);
            int result = a == b ? 0 : a == null ? -1 : b == null ? 1 : a.compareTo(b);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
