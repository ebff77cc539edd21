/*
 * An item decoration that draws one guide line for each entry in items, placing it with the
 * carousel layout manager's q helper. When N0() is true the line runs along x 0 from the helper's
 * offset to its end bound; otherwise it runs along y 0 from the start bound to the end. The layout
 * manager must be a CarouselLayoutManager, or the cast fails while drawing.
 */
package app.carousel;

import app.graphics.ColorInterpolator;
import androidx.recyclerview.widget.RecyclerView.ItemDecoration;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CarouselGuidelineDecoration extends ItemDecoration {
    public final Paint guidePaint;
    public final List items;

    public CarouselGuidelineDecoration() {
        Paint paint = new Paint();
        {
            paint.setStrokeWidth(5.0f);
            paint.setColor(-65281);
        }
        this.guidePaint = paint;
        this.items = Collections.unmodifiableList(new ArrayList());
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        Paint paint = this.guidePaint;
        {
            // Replaces the constructor's 5-pixel stroke with a dimension resource value on every
            // draw, so the line width follows the current resources.
            paint.setStrokeWidth(recyclerView.getResources().getDimension(2131165566));
            Iterator ito = this.items.iterator();
            while (ito.hasNext()) {
                ((PropertyStateHolder) ito.next()).getClass();
                // Blends the two colors at fraction 0.0 before each line is drawn.
                int blended = ColorInterpolator.interpolate(-65281, 0.0f, -16776961);
                paint.setColor(blended);
                // N0() chooses between the vertical line in this branch and the horizontal line in
                // the else branch.
                if (((CarouselLayoutManager) recyclerView.getLayoutManager()).N0()) {
                    float offset = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getOffset();
                    float endBound = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getEndBound();
                    canvas.drawLine(0.0f, offset, 0.0f, endBound, paint);
                } else {
                    float end = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getEnd();
                    canvas.drawLine(((CarouselLayoutManager) recyclerView.getLayoutManager()).q.getStartBound(), 0.0f, end, 0.0f, paint);
                }
            }
        }
    }
}
