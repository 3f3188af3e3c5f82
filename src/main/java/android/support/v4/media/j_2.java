package android.support.v4.media;

public final class j_2 {
    /** The four parts joined into one text. */
    public static String p(String first, Object second, String third, String fourth) {
        return first + second + third + fourth;
    }
}
