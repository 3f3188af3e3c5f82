package n6;

/** String helpers. */
public final class h_2 {
    /** The index of delimiter in text from start, or -1. */
    public static int Z(String delimiter, String text, int start) {
        return text.indexOf(delimiter, start);
    }

    public static boolean a0(String text) {
        return text.isBlank();
    }

    /** The decimal int in text, or null when it is not one. */
    public static Integer c0(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
