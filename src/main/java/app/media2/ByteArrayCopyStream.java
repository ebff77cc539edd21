/*
 * Collects written bytes and can copy them straight from the internal buffer into an array the
 * caller supplies.
 */
package app.media2;

import java.io.ByteArrayOutputStream;

public final class ByteArrayCopyStream extends ByteArrayOutputStream {
    public final int copyTo(byte[] array) {
        int length = array.length;
        int count = this.count;
        // Throws rather than truncating; an empty stream copies nothing and returns 0.
        if (length < count) {
            throw new IllegalArgumentException("Insufficient size of array to copy data to.");
        }
        if (count > 0) {
            System.arraycopy(this.buf, 0, array, 0, count);
            return this.count;
        }
        return 0;
    }

    public ByteArrayCopyStream(int bufferSize) {
        super(bufferSize);
    }
}
