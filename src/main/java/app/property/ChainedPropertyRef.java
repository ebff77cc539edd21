package app.property;

/**
 * Hands out flag bits ({@code 1L << n}) from a shared counter. A root starts at a given bit; a
 * chained ref starts after the highest bit its parents have handed out when it first needs one,
 * so flags of a subclass never collide with those of the classes it extends.
 */
public final class ChainedPropertyRef {
    private final ChainedPropertyRef[] parents;
    private int nextBit;

    public ChainedPropertyRef(int firstBit) {
        this.parents = new ChainedPropertyRef[0];
        this.nextBit = firstBit;
    }

    public ChainedPropertyRef(ChainedPropertyRef... parents) {
        this.parents = parents.clone();
        this.nextBit = -1;
    }

    private synchronized int peekBit() {
        // -1 means not yet decided. The start is fixed at first need, so parent bits handed out
        // before then are skipped.
        if (this.nextBit < 0) {
            int start = 0;
            for (ChainedPropertyRef parent : this.parents) {
                // Takes each parent's lock in turn while holding this one.
                start = Math.max(start, parent.peekBit());
            }
            this.nextBit = start;
        }
        return this.nextBit;
    }

    /** Returns the next free flag bit as a mask. */
    /** nextId under the name that callers use: the next flag bit of this scope. */
    public long allocateFlag() {
        return nextId();
    }

    public synchronized long nextId() {
        int bit = peekBit();
        // Bit 63 is the last one; 1L << 63 is the sign bit, so that mask is negative.
        if (bit >= 64) {
            throw new IllegalStateException("No flag bits left");
        }
        // The counter moves on only after a bit is given out, under this ref's lock.
        this.nextBit = bit + 1;
        return 1L << bit;
    }
}
