package app.media2;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import app.collection.TaskUtils;
import app.protobuf.Preconditions;

/**
 * {@link View.DragShadowBuilder} used to create shadow.
 */
public final class ShadowBuilder extends View.DragShadowBuilder {

    /**
     * Initialize new {@link ShadowBuilder} instance.
     * @param view View to create shadow.
     * @param touchPoint Touched point on shadow.
     * @param touchableArea Rectangle indicate touchable area inside view.
     */
    public ShadowBuilder(View view, Point touchPoint, Rect touchableArea) {
        super(view);
        this.touchPoint = touchPoint;
        this.touchableArea = touchableArea;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        Preconditions.checkNotNull(outShadowSize, "outShadowSize");
        Preconditions.checkNotNull(outShadowTouchPoint, "outShadowTouchPoint");

        // compute size and touched point
        final var width = this.getView().getWidth();
        final var height = this.getView().getHeight();
        // This offset puts the touch point relative to the view's own top-left corner, after
        // removing the touchable area's origin. For example, touch x 150, area left 20 and view
        // left 30 give an offset of 100.
        final var left = this.touchPoint.x - this.touchableArea.left - this.getView().getLeft();
        final var top = this.touchPoint.y - this.touchableArea.top - this.getView().getTop();
        // An empty view or an offset at or outside the top-left edge makes the shadow invalid. In
        // that case the default metrics are used and the values are logged.
        if (width <= 0 || height <= 0 || left <= 0 || top <= 0) {
            Log.println(5, TaskUtils.galleryTag("ImageSegmentation"), "onProvideShadowMetrics, " +
                    "width: " + width +
                    ", height: " + height +
                    ", left: " + left +
                    ", top: " + top);
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            return;
        }

        // update size and touched point
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(left, top);
    }

    public final Point touchPoint;
    public final Rect touchableArea;
}
