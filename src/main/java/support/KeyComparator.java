/*
 * Lexicographic comparator: each key function extracts a Comparable from both objects, and the
 * first non-zero result decides.
 */
package support;

import java.util.Comparator;
import java.util.function.Function;

/** Kind 1 compares by the given keys in order; the first difference wins and null comes first. */
public final class KeyComparator implements Comparator {
    public final int kind;
    public final Function[] keys;

    public KeyComparator(int kind, Function[] keys) {
        this.kind = kind;
        this.keys = keys;
    }

    @Override
    public int compare(Object first, Object second) {
        for (Function key : keys) {
            Comparable firstKey = (Comparable) key.apply(first);
            Comparable secondKey = (Comparable) key.apply(second);
            // Identical keys, including two nulls, compare as 0; a lone null sorts first, so null
            // against "a" gives -1; otherwise compareTo decides.
            int result = firstKey == secondKey ? 0 : firstKey == null ? -1 : secondKey == null ? 1 : firstKey.compareTo(secondKey);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
