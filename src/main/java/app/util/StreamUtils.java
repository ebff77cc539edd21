/*
 * Reads fixed-width numbers and length-prefixed UTF-8 strings from streams. The OrNull readers
 * return null when the stream ends early; the other readers turn that null into EOFException. A
 * caller's scratch buffer is reused when large enough, and bit 0x1 of the int flag drops it so a
 * fresh one is made.
 */
package app.util;

import app.protobuf.Preconditions;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class StreamUtils {
    /**
     * Reads eight big-endian bytes as a long and reinterprets its bits as a double; no caller
     * buffer is used.
     */
    public static double readDouble(final FileInputStream fileInputStream) throws IOException {
        final Long value = readLongOrNull(fileInputStream, null);
        Double value2;
        if (value != null) {
            value2 = Double.longBitsToDouble((long)value);
        }
        else {
            value2 = null;
        }
        if (value2 == null) {
            throw new EOFException();
        }
        return value2;
    }
    
    public static int readInt(final FileInputStream obj, byte[] array, final int n) throws IOException {
        // Bit 0x1 drops the given array, so a fresh 4-byte buffer is made.
        if ((n & 0x1) != 0x0) {
            array = null;
        }
        Preconditions.checkNotNullParameter(obj, "<this>");
        final Integer value = readIntOrNull(obj, array, true);
        if (value == null) {
            throw new EOFException();
        }
        return value;
    }
    
    public static final Integer readIntOrNull(final InputStream inputStream, byte[] buffer, final boolean b) throws IOException {
        Preconditions.checkNotNullParameter(inputStream, "<this>");
        // A too-short buffer is replaced; a long enough one has its first four bytes overwritten.
        if (buffer == null || buffer.length < 4) {
            buffer = new byte[4];
        }
        // Reads until 4 bytes arrive; a stream that ends before that gives null.
        int read = 0;
        // Loops because one read may return fewer bytes than asked.
        while (read < 4) {
            final int count = inputStream.read(buffer, read, 4 - read);
            if (count < 0) {
                return null;
            }
            read += count;
        }
        int n2;
        if (b) {
            // Big-endian: bytes 01 02 03 04 give 0x01020304; buffer[0] needs no mask because its
            // sign bits are shifted to the top anyway.
            n2 = (buffer[0] << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF));
        }
        else {
            // Little-endian: the same bytes 01 02 03 04 give 0x04030201.
            n2 = ((buffer[3] << 24 | (buffer[2] & 0xFF) << 16) | (buffer[1] & 0xFF) << 8 | (buffer[0] & 0xFF));
        }
        return n2;
    }
    
    public static Integer readBigEndianIntOrNull(final InputStream inputStream, byte[] array, final int n) throws IOException {
        // Bit 0x1 drops the given array before the big-endian read.
        if ((n & 0x1) != 0x0) {
            array = null;
        }
        return readIntOrNull(inputStream, array, true);
    }
    
    public static long readLong(final FileInputStream obj, byte[] array, final int n) throws IOException {
        // Bit 0x1 drops the given array before the 8-byte read.
        if ((n & 0x1) != 0x0) {
            array = null;
        }
        Preconditions.checkNotNullParameter(obj, "<this>");
        final Long value = readLongOrNull(obj, array);
        if (value == null) {
            throw new EOFException();
        }
        return value;
    }
    
    public static final Long readLongOrNull(final FileInputStream fileInputStream, byte[] buffer) throws IOException {
        Preconditions.checkNotNullParameter(fileInputStream, "<this>");
        if (buffer == null || buffer.length < 8) {
            buffer = new byte[8];
        }
        // A single read call is made; if it returns fewer than eight bytes the result is null.
        if (fileInputStream.read(buffer, 0, 8) < 8) {
            return null;
        }
        // Big-endian: bytes 00 00 00 00 00 00 01 00 give 256; only the first byte keeps its sign.
        return (long)buffer[0] << 56 | (buffer[1] & 0xFFL) << 48 | (buffer[2] & 0xFFL) << 40 | (buffer[3] & 0xFFL) << 32 | (buffer[4] & 0xFFL) << 24 | (buffer[5] & 0xFFL) << 16 | (buffer[6] & 0xFFL) << 8 | (long)(buffer[7] & 0xFF);
    }
    
    /**
     * Reads a 4-byte big-endian length, then that many bytes decoded as UTF-8: 00 00 00 03 'a' 'b'
     * 'c' gives "abc". A stream ending before the length gives EOFException; ending inside the
     * body gives RuntimeException.
     */
    public static final String readUtf8String(final InputStream inputStream, final byte[] array) throws IOException {
        // Flag 2 leaves bit 0x1 clear, so the caller's array is kept for the length read.
        final Integer bigEndianIntOrNull = readBigEndianIntOrNull(inputStream, array, 2);
        String s;
        if (bigEndianIntOrNull != null) {
            final int n = (int)bigEndianIntOrNull;
            // A length of zero or below yields "" and reads nothing more.
            if (n > 0) {
                byte[] array2;
                // The caller's array holds the body only if it is at least n long; otherwise a new
                // one is made.
                if (array != null && array.length >= n) {
                    array2 = array;
                }
                else {
                    array2 = new byte[n];
                }
                int read = 0;
                while (read < n) {
                    final int count = inputStream.read(array2, read, n - read);
                    if (count < 0) {
                        throw new RuntimeException("Insufficient bytes read from stream.");
                    }
                    read += count;
                }
                final Charset utf_8 = StandardCharsets.UTF_8;
                Preconditions.checkNotNullExpressionValue(utf_8, "UTF_8");
                s = new String(array2, 0, n, utf_8);
            }
            else {
                s = "";
            }
        }
        else {
            s = null;
        }
        if (s == null) {
            throw new EOFException();
        }
        return s;
    }
    /** Same as {@link #readUtf8String(InputStream, byte[])}. */
    public static final String readString(final InputStream inputStream, final byte[] array) throws IOException {
        return readUtf8String(inputStream, array);
    }

    /** Same as {@link #readBigEndianIntOrNull(InputStream, byte[], int)}. */
    public static Integer getIntegerBE(final InputStream inputStream, final byte[] array, final int n) throws IOException {
        return readBigEndianIntOrNull(inputStream, array, n);
    }

    /** Same as {@link #readIntOrNull(InputStream, byte[], boolean)}: big-endian when b is true. */
    public static Integer getIntegerLE(final InputStream inputStream, final byte[] buffer, final boolean b) throws IOException {
        return readIntOrNull(inputStream, buffer, b);
    }
}
