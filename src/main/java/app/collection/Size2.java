/*
 * A mutable width-by-height pair, both starting at 0, compared by value and printed as, for
 * example, 640x480.
 */
package app.collection;

public final class Size2 {
    public int width = 0;
    public int height = 0;

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Size2) {
            Size2 size = (Size2) other;
            return this.width == size.width && this.height == size.height;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The low 16 bits of width go above the low 16 bits of height: 640x480 gives 0x028001E0.
        // Sizes that differ only above bit 15 get the same hash.
        int result = (this.width & 0xffff) << 16;
        return this.height & 0xffff | result;
    }

    @Override
    public final String toString() {
        return this.width + "x" + this.height;
    }

}
