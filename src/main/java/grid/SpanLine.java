package grid;

import app.gallery.ui.SpanItem;

/**
 * One line of a span grid: each of the spanCount slots holds the cell covering that span (a cell
 * wider than one span fills several slots, a cell taller than one line shows up in every line it
 * covers). virtualTop and virtualBottom are the line's edges in the layout's own coordinates.
 */
public final class SpanLine {
    /**
     * cells has spanCount slots; a column outside 0 to spanCount - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int spanCount;
    public final SpanItem[] cells;
    public int cellCount;
    public int index;
    public int virtualTop;
    public int virtualBottom;

    public SpanLine(int spanCount) {
        this.spanCount = spanCount;
        this.cells = new SpanItem[spanCount];
    }

    /** Puts a cell into a slot (null empties it); cellCount follows the occupied slots. */
    public final void setCell(int column, SpanItem cell) {
        // cellCount counts occupied slots, not distinct cells: a cell spanning three slots counts
        // three. Swapping one cell for another leaves the count unchanged.
        if (cells[column] != null) {
            if (cell == null) {
                cellCount--;
            }
        } else if (cell != null) {
            cellCount++;
        }
        cells[column] = cell;
    }

    /** The cell with the smallest adapter position, or null for an empty line. */
    public final SpanItem firstCell() {
        SpanItem first = null;
        for (SpanItem cell : cells) {
            // On equal positions, as with a wide cell seen in several slots, the leftmost slot is
            // kept.
            if (cell != null && (first == null || cell.position < first.position)) {
                first = cell;
            }
        }
        return first;
    }

    public final int height() {
        return virtualBottom - virtualTop;
    }

    /**
     * The laid-out bottom edge: the line's virtual bottom moved by the offset between a cell's
     * laid-out top and its virtual top. An empty line gives its virtual bottom.
     */
    public final int bottom() {
        SpanItem cell = firstCell();
        if (cell == null) {
            return virtualBottom;
        }
        // Example: a cell laid out at top 120 with a virtual top of 100 shifts the line by 20, so
        // a virtual bottom of 300 gives 320.
        return cell.top - cell.virtualTop + virtualBottom;
    }

    /** The laid-out top edge, for readers of the line's edges as properties. */
    public final int getTop() {
        // The same shift applies to both edges, so the laid-out height always equals height().
        return bottom() - height();
    }

    /** Same as bottom(). */
    public final int getBottom() {
        return bottom();
    }
}
