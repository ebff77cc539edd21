package app.media2;

/**
 * Adds an index to a sized placeholder.
 */
public final class TaggedPosition extends SizedPlaceholder {
    public final int index;

    public TaggedPosition(int size, int index) {
        super(size);
        this.index = index;
    }
}
