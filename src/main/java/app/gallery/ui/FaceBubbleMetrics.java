/*
 * Reads one bubble size from a FaceBubbleLayout by index and derives horizontal and vertical
 * margins as that size scaled by the given fractions, rounded through MathUtil.round.
 */
package app.gallery.ui;

import app.util.MathUtil;
import com.taltato.gallery.view.FaceBubbleLayout;

public final class FaceBubbleMetrics {
    public final int size;
    public final int marginX;
    public final int marginY;

    public FaceBubbleMetrics(FaceBubbleLayout faceBubbleLayout, int index, float sizePercentX, float sizePercentY) {
        // The index is bounded by bubbleSizes.count, not by the length of the values array.
        if (index >= 0 && index < faceBubbleLayout.bubbleSizes.count) {
            this.size = faceBubbleLayout.bubbleSizes.values[index];
            // For example, size 40 with sizePercentX 0.25 gives a marginX of 10.
            this.marginX = MathUtil.round(this.size * sizePercentX);
            this.marginY = MathUtil.round(this.size * sizePercentY);
        } else {
            throw new IndexOutOfBoundsException("Index must be between 0 and size");
        }
    }
}
