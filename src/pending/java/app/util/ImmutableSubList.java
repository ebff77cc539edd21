/*
 * View of length elements of a source ImmutableList starting at offset, reading through the source
 * and sharing its backing array.
 */
package app.util;

public final class ImmutableSubList extends ImmutableList {
    public final transient int length;
    public final transient int offset;
    public final ImmutableList source;

    @Override
    public final int size() {
        return this.length;
    }

    public ImmutableSubList(ImmutableList parent, int offset, int length) {
        this.source = parent;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int getStartIndex() {
        // Positions are relative to the shared array: a source starting at 4 with offset 2 and
        // length 3 gives start 6 and end 9.
        return this.source.getStartIndex() + this.offset;
    }

    @Override
    public final int getEndIndex() {
        return this.source.getStartIndex() + this.offset + this.length;
    }

    @Override
    public final Object[] getBackingArray() {
        return this.source.getBackingArray();
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        IndexChecks.checkPositionIndexes(fromIndex, toIndex, this.length);
        // Re-bases onto the source, so subList(1, 2) on a view at offset 2 asks the source for (3,
        // 4) and the result points at the source, not at this view.
        return this.source.subList(this.offset + fromIndex, this.offset + toIndex);
    }

    @Override
    public final Object get(int index) {
        // The index is checked against this view's length, not the source size, before the offset
        // is added.
        IndexChecks.checkElementIndex(index, this.length);
        return this.source.get(this.offset + index);
    }
}
