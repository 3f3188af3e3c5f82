/*
 * Serializes through DataOutputStream, so the layout is big-endian: an 8-byte duration, a 4-byte
 * count, then for each item a 2-byte length and a modified UTF-8 uri, an 8-byte position and a
 * 4-byte sequence. For example, one item with uri "a" takes 8+4+3+8+4 = 27 bytes.
 */
package loader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import app.stream.TimedUri;
import collect.TimedUriList;

/** Encodes a duration and its items: the duration, the count, then each item's uri, position and sequence. */
public final class PayloadEncoder {
    public static byte[] encode(long duration, TimedUriList items) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeLong(duration);
            out.writeInt(items.size());
            for (TimedUri item : items) {
                out.writeUTF(item.uri.toString());
                out.writeLong(item.positionUs);
                out.writeInt(item.sequence);
            }
        } catch (IOException e) {
            // writeUTF throws for a uri whose encoding exceeds 65535 bytes; that error and any
            // other IOException come out unchecked.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
