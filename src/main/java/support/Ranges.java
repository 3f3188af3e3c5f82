/*
 * Clamping helpers. NaN passes clampToUnit unchanged; clamp(15, 10) gives 10 and clamp(-3, 10)
 * gives 0.
 */
package support;

/** Range helpers. */
public final class Ranges {
    /** The value kept within 0 and 1. */
    public static double clampToUnit(double value) {
        return Math.min(1.0, Math.max(0.0, value));
    }

    /** The value kept within 0 and max. */
    public static int clamp(int value, int max) {
        return Math.min(max, Math.max(0, value));
    }
}
