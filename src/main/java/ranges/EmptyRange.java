package ranges;

import kotlin.ranges.IntProgression;

/**
 * An int progression from first to last by step, as the grid reports its visible lines; (-1, -1, 1)
 * stands for "none".
 */
public final class EmptyRange extends IntProgression {
    public EmptyRange(int first, int last, int step) {
        // (-1, -1, 1) is not empty, since it holds -1. A step of zero throws
        // IllegalArgumentException.
        super(first, last, step);
    }
}
