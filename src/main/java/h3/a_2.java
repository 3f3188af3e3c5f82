package h3;

/** Range helpers. */
public final class a_2 {
    public static double j(double value) {
        return Math.min(1.0, Math.max(0.0, value));
    }

    public static int k(int value, int max) {
        return Math.min(max, Math.max(0, value));
    }
}
