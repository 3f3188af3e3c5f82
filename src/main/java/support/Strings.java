/*
 * Parses with Integer.valueOf; null, blank, non-digit or out-of-int-range text all yield null.
 */
package support;

/** String helpers. */
public final class Strings {
    /** The decimal int in text, or null when it is not one. */
    public static Integer toIntOrNull(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
