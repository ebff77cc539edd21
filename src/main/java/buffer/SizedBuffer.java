package buffer;

/**
 * A buffer made for a given number of entries (MutableRef.buildResult makes one of 11).
 */
public final class SizedBuffer {
    public final int capacity;

    public SizedBuffer(int capacity) {
        this.capacity = capacity;
    }
}
