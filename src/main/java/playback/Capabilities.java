/*
 * Describes what a renderer supports, with a helper that packs four support values into one int.
 */
package playback;

import common.Format;

/** What a renderer supports. */
public interface Capabilities {
    /** Packs the format, adaptive, tunneling and hardware support flags into one int. */
    static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareSupport) {
        // Format takes bits 0–2, adaptive bits 3–4, tunneling bit 5 and hardware bit 6, and the
        // fields are ORed, so a value too large for its field overlaps the next one; create(4, 2,
        // 1, 1) gives 4|16|32|64 = 116.
        return formatSupport | adaptiveSupport << 3 | tunnelingSupport << 5 | hardwareSupport << 6;
    }

    String getName();

    int getTrackType();

    int supportsFormat(Format format);

    int getAdaptiveSupport();
}
