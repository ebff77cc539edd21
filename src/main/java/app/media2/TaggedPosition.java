package app.media2;

/**
 * Adds an index to a sized placeholder.
 */
public final class TaggedPosition extends SizedPlaceholder {
    public final int index;
    /** The size, under the name the year-month events read it by (the year; index is the month). */
    public final int year;

    public TaggedPosition(int size, int index) {
        super(size);
        this.index = index;
        this.year = size;
    }
}
