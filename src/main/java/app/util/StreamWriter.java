package app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the binary forms that {@link StreamUtils} reads back: big-endian ints and longs, and
 * strings as a 4-byte big-endian length followed by that many UTF-8 bytes. A buffer passed in is
 * used when it is large enough; otherwise one is allocated.
 */
public abstract class StreamWriter {

    private static byte[] buffer(byte[] buffer, int size) {
        return buffer != null && buffer.length >= size ? buffer : new byte[size];
    }

    /**
     * Writes 4 bytes, big-endian, as {@link StreamUtils#readInt} reads them. Bit 0x2 of
     * {@code mask} discards the caller's buffer.
     */
    public static void writeInt(final OutputStream stream, final int value, byte[] buffer, final int mask) throws IOException {
        if ((mask & 0x2) != 0) {
            buffer = null;
        }
        byte[] bytes = buffer(buffer, 4);
        bytes[0] = (byte) (value >>> 24);
        bytes[1] = (byte) (value >>> 16);
        bytes[2] = (byte) (value >>> 8);
        bytes[3] = (byte) value;
        stream.write(bytes, 0, 4);
    }

    /** Writes 8 bytes, big-endian, as {@link StreamUtils#readLong} reads them. */
    public static void writeLong(final OutputStream stream, final long value, final byte[] buffer) throws IOException {
        byte[] bytes = buffer(buffer, 8);
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >>> (56 - 8 * i));
        }
        stream.write(bytes, 0, 8);
    }

    /**
     * Writes the string's UTF-8 bytes after their count (4 bytes, big-endian), as
     * {@link StreamUtils#readUtf8String} reads them; an empty string is its zero count alone.
     * Returns the number of UTF-8 bytes written, without the 4-byte count.
     */
    public static int writeString(final OutputStream stream, final String value, final byte[] buffer) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(stream, bytes.length, buffer, 0);
        stream.write(bytes, 0, bytes.length);
        return bytes.length;
    }

    /** Same as {@link #writeString(OutputStream, String, byte[])}. */
    public static void writeText(final OutputStream stream, final String value, final byte[] buffer) throws IOException {
        writeString(stream, value, buffer);
    }
}
