/*
 * Output stream that keeps none of the bytes it is given and only tallies how many were written,
 * in the public count field. The mode chosen at construction picks a switch branch in each write
 * method, and every branch adds the same amount. The ranged write checks its bounds before
 * counting.
 */
package app.util;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {

    /**
     * Running total of bytes accepted so far; it is a long, so it does not wrap past about 2.1
     * billion bytes the way an int total would.
     */
    public long count;
    // every mode counts bytes the same way
    public final int mode;

    public CountingOutputStream(int mode) {
        this.mode = mode;
    }

    @Override
    public final void write(int b) {
        switch (this.mode) {
            case 0:
                this.count++;
                return;
            case 1:
                this.count++;
                return;
            case 2:
                this.count++;
                return;
            default:
                this.count++;
                return;
        }
    }

    /**
     * The whole array counts, so an empty array adds zero and a null array fails when its length
     * is read.
     */
    @Override
    public final void write(byte[] buffer) {
        switch (this.mode) {
            case 0:
                this.count += buffer.length;
                return;
            case 1:
                this.count += buffer.length;
                return;
            case 2:
                this.count += buffer.length;
                return;
            default:
                this.count += buffer.length;
                return;
        }
    }

    /**
     * Only len is added, not the array size: writing off 2 and len 3 of a 10-byte buffer adds 3,
     * and any failed bounds check throws IndexOutOfBoundsException without counting.
     */
    @Override
    public final void write(byte[] buffer, int off, int len) {
        switch (this.mode) {
            case 0:
                if (off >= 0) {
                    int bufferLength = buffer.length;
                    if (off <= bufferLength && len >= 0) {
                        int end = off + len;
                        // The end >= 0 test in each branch catches int overflow: off 5 with len
                        // Integer.MAX_VALUE wraps end negative, so the call throws instead of
                        // counting.
                        if (end <= bufferLength && end >= 0) {
                            this.count += len;
                            return;
                        }
                    }
                }
                throw new IndexOutOfBoundsException();
            case 1:
                if (off >= 0) {
                    int bufferLength = buffer.length;
                    if (off <= bufferLength && len >= 0) {
                        int end = off + len;
                        if (end <= bufferLength && end >= 0) {
                            this.count += len;
                            return;
                        }
                    }
                }
                throw new IndexOutOfBoundsException();
            case 2:
                if (off >= 0) {
                    int bufferLength = buffer.length;
                    if (off <= bufferLength && len >= 0) {
                        int end = off + len;
                        if (end <= bufferLength && end >= 0) {
                            this.count += len;
                            return;
                        }
                    }
                }
                throw new IndexOutOfBoundsException();
            default:
                if (off >= 0) {
                    int bufferLength = buffer.length;
                    if (off <= bufferLength && len >= 0) {
                        int end = off + len;
                        if (end <= bufferLength && end >= 0) {
                            this.count += len;
                            return;
                        }
                    }
                }
                throw new IndexOutOfBoundsException();
        }
    }
}
