/*
 * Overlay layout that places its children over a dragged item and paints a grid of dots revealed
 * through a growing circle around a ripple point. setRipplePoint recomputes the radii and starts a
 * one-second animator whose update handling lives in another class, while drawing paints dots only
 * inside the circle of currentRadius. Both layout and drawing subtract windowOffset.
 * DeferredActionRunnable kind 0 refreshes that offset from the window location before calling
 * layoutChildren and updateRadii. The whole view can also be faded in or out.
 */
package app.gallery.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.Size;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import app.carousel.CarouselLayoutChangeListener;
import app.media.AnimatorUpdateDispatcher;
import com.taltato.gallery.fragment.MultiAnimatorListener;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;

import java.util.Iterator;

public final class DragController extends FrameLayout {
    /**
     * Shared by all instances; the ripple starts slowly and speeds up over its run.
     */
    public static final AccelerateInterpolator RIPPLE_INTERPOLATOR = new AccelerateInterpolator();
    public ObjectAnimator alphaAnimator;
    /**
     * Read by drawRipple as the circle radius; nothing in this class writes it.
     */
    public float currentRadius;
    public Rect displayFrame;
    public ValueAnimator rippleAnimator;
    public boolean dragging;
    public final Paint gridPaint;
    public Size itemSize;
    /**
     * Set together with innerRadius, one eighth of it, by updateRadii; this class does not read
     * either.
     */
    public float maxRadius;
    public float innerRadius;
    public RectF clipBounds;
    public final Paint maskPaint;
    public final Paint ripplePaint;
    /**
     * Elapsed realtime in ms when the latest ripple started; drawRipple waits 300 ms after it.
     */
    public long rippleStartTime;
    public Point dragPoint;
    public Point ripplePoint;
    public Size targetSize;
    public final int dotRadius;
    public final int dotSpacing;
    public final int[] location;
    /**
     * Window location of this view, copied from the location array; subtracted to turn window
     * coordinates into local ones.
     */
    public final Point windowOffset;
    public DragController(Context context) {
        super(context);
        Paint dotPaint = new Paint(1);
        dotPaint.setColor(-1);
        dotPaint.setStyle(Paint.Style.FILL);
        this.gridPaint = dotPaint;
        Paint ripplePaint = new Paint(1);
        ripplePaint.setColor(-1);
        ripplePaint.setStyle(Paint.Style.FILL);
        this.ripplePaint = ripplePaint;
        Paint maskPaint = new Paint();
        // DST_IN keeps already drawn pixels only where the later source is opaque, which limits
        // the dots to the ripple circle.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.maskPaint = maskPaint;
        this.location = new int[2];
        this.windowOffset = new Point();
        setClipChildren(false);
        setClipToPadding(false);
        this.dotRadius = getContext().getResources().getDimensionPixelSize(2131165481);
        this.dotSpacing = getContext().getResources().getDimensionPixelSize(2131165482);
        addOnLayoutChangeListener(new CarouselLayoutChangeListener(6, this));
    }

    /**
     * Scales the point's offset from coords1's corner into coords2. Example: (50,20) from
     * (0,0,100,40) into (10,10,210,90) has scale 2 on both axes and gives (110,50). A zero-size
     * coords1 makes the scale infinite or NaN.
     */
    public static Point mapPoint(Point point, Rect coords1, Rect coords2) {
        int oriX = point.x - coords1.left;
        int oriY = point.y - coords1.top;
        float scaleX = (float) coords2.width() / coords1.width();
        float scaleY = (float) coords2.height() / coords1.height();
        int newX = (int) (oriX * scaleX) + coords2.left;
        int newY = (int) (oriY * scaleY) + coords2.top;
        return new Point(newX, newY);
    }

    /**
     * Always fades from a fixed start, 0 to 1 when showing or 1 to 0 when hiding, not from the
     * current alpha, over 500 ms; any running fade is cancelled first so only the newest drives
     * alpha.
     */
    public final void animateAlpha(boolean show, Function1 onEnd) {
        float startAlpha = show ? 0.0F : 1.0F;
        float endAlpha = show ? 1.0F : 0.0F;
        Animator old = this.alphaAnimator;
        if (old != null) {
            old.cancel();
        }
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", startAlpha, endAlpha);
        if (alphaAnim != null) {
            alphaAnim.setDuration(500L);
            alphaAnim.addListener(new MultiAnimatorListener(2, onEnd));
            alphaAnim.start();
        } else {
            alphaAnim = null;
        }
        this.alphaAnimator = (ObjectAnimator) alphaAnim;
    }

    /** Same as {@link #animateAlpha}, under the name the filmstrip's touch controller calls. */
    public final void setDragEnabled(boolean enabled, Function1 onEnd) {
        animateAlpha(enabled, onEnd);
    }

    // Draws a dot grid over the visible area, masked by the ripple circle.
    public final void drawRipple(Canvas canvas) {
        // Nothing is drawn until 300 ms after the ripple started, nor without a ripple point.
        if (this.rippleStartTime + 300L <= SystemClock.elapsedRealtime()) {
            Point center = getRipplePoint();
            if (center != null) {
                Rect r = this.displayFrame;
                if (r == null) {
                    r = new Rect();
                    this.displayFrame = r;
                }
                RectF area = this.clipBounds;
                if (area == null) {
                    area = new RectF();
                    this.clipBounds = area;
                }
                getWindowVisibleDisplayFrame(r);
                float l = 0.0F;
                // The area is the view size capped by the visible window frame, moved by any
                // negative window offset. Example: a view at window x -40 gets _left 40, so the
                // area begins 40 px into the view.
                float _left = Math.max(0.0F, (float) (-this.windowOffset.x));
                float _top = Math.max(0.0F, (float) (-this.windowOffset.y));
                area.set(l, l, Math.min(getWidth(), r.width()), Math.min(getHeight(), r.height()));
                area.offset(_left, _top);
                if (area.isEmpty()) {
                    return;
                }
                // The first layer holds the dots and the nested masked layer draws the circle with
                // DST_IN, so only dots under it remain; restoreToCount in finally composites and
                // pops both even if drawing throws.
                int count = canvas.saveLayer(area, null);
                canvas.clipRect(area);
                try {
                    float width = area.width();
                    float height = area.height();
                    float radius = (float) this.dotRadius;
                    float spacing = (float) this.dotSpacing;
                    // dotRadius serves as the dot diameter. Example: width 1000, dotRadius 10,
                    // spacing 30 gives cols floor(990/30)=33, drawn as 34 dots per row starting at
                    // area.left because the leftover 1000-990-10 is 0.
                    int cols = (int) Math.floor((width - radius) / spacing);
                    int rows = (int) Math.floor((height - radius) / spacing);
                    float startX = area.left + ((width - (float) (cols * this.dotSpacing)) - radius) / 2.0F;
                    float startY = area.top + ((height - (float) (rows * this.dotSpacing)) - radius) / 2.0F;
                    for (int row = 0; row < rows + 1; row++) {
                        for (int col = 0; col < cols + 1; col++) {
                            canvas.drawCircle(startX + (float) (this.dotSpacing * col), startY + (float) (this.dotSpacing * row), radius / 2.0F, this.gridPaint);
                        }
                    }
                    canvas.saveLayer(area, this.maskPaint);
                    // ripplePoint is in window coordinates, hence the offset subtraction.
                    canvas.drawCircle((float) (center.x - this.windowOffset.x), (float) (center.y - this.windowOffset.y), this.currentRadius, this.ripplePaint);
                } finally {
                    canvas.restoreToCount(count);
                }
            }
        }
    }

    /** Same as {@link #layoutChildren}, under the name the segmentation result handler calls. */
    public final void updateBounds(Point dragPoint, Size from, Size to) {
        layoutChildren(dragPoint, from, to);
    }

    public final void layoutChildren(Point dragPoint, Size from, Size to) {
        this.dragPoint = dragPoint;
        this.itemSize = from;
        this.targetSize = to;
        int i = 0;
        for (int count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // Without all three values each child gets this view's own left, top, right and
            // bottom.
            if (dragPoint == null || from == null || to == null) {
                child.layout(getLeft(), getTop(), getRight(), getBottom());
            } else {
                // Otherwise the drag point, scaled from item space into this view's frame, is the
                // child's top-left, and the point plus the target size, scaled the same way, is
                // its bottom-right; both are then shifted by the window offset. Example: item
                // 100x100, frame (0,0,200,200), drag (10,20), target 30x40 give (20,40)-(80,120)
                // before the shift.
                Rect startBounds = new Rect(0, 0, from.getWidth(), from.getHeight());
                Rect endBounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                Point startPoint = mapPoint(dragPoint, startBounds, endBounds);
                startPoint.offset(-this.windowOffset.x, -this.windowOffset.y);
                Point endPoint = mapPoint(new Point(dragPoint.x + to.getWidth(), dragPoint.y + to.getHeight()), startBounds, endBounds);
                endPoint.offset(-this.windowOffset.x, -this.windowOffset.y);
                child.layout(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
            }
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        Preconditions.g(canvas, "canvas");
        // While dragging, the ripple is painted over the children; otherwise beneath them.
        if (this.dragging) {
            super.dispatchDraw(canvas);
            drawRipple(canvas);
        } else {
            drawRipple(canvas);
            super.dispatchDraw(canvas);
        }
    }

    /**
     * maxRadius becomes the largest of four hypot distances from the ripple point toward the
     * visible area's corners and innerRadius one eighth of it; without a ripple point nothing
     * changes.
     */
    public final void updateRadii() {
        Rect r;
        Point ripple = getRipplePoint();
        if (ripple != null) {
            float rippleX = (float) ripple.x;
            float rippleY = (float) ripple.y;
            r = this.displayFrame;
            if (r == null) {
                r = new Rect();
                this.displayFrame = r;
            }
            getWindowVisibleDisplayFrame(r);
            // Example: offset (0,0), visible 400x800, ripple (100,200) gives about 223.6, 360.6,
            // 608.3 and 670.8, so maxRadius 670.8 and innerRadius about 83.9.
            int leftX = Math.max(this.windowOffset.x, 0);
            int topY = Math.max(this.windowOffset.y, 0);
            int rightX = (int) Math.min((float) getWidth(), (float) r.width());
            int bottomY = (int) Math.min((float) getHeight(), (float) r.height());
            Float[] distances = new Float[]{Float.valueOf((float) Math.hypot((double) (rippleX - (float) leftX), (double) (rippleY - (float) topY))), Float.valueOf((float) Math.hypot((double) ((((float) rightX) - rippleX) + (float) leftX), (double) (rippleY - (float) topY))), Float.valueOf((float) Math.hypot((double) (rippleX - (float) leftX), (double) ((((float) bottomY) - rippleY) + (float) topY))), Float.valueOf((float) Math.hypot((double) ((((float) rightX) - rippleX) + (float) leftX), (double) ((((float) bottomY) - rippleY) + (float) topY)))};
            Iterator iterator = ((Iterable) Preconditions.r(distances)).iterator();
            Float largest;
            if (!iterator.hasNext()) {
                largest = null;
            } else {
                float value = ((Number) iterator.next()).floatValue();
                while (iterator.hasNext()) {
                    value = Math.max(value, ((Number) iterator.next()).floatValue());
                }
                largest = value;
            }
            float radius = largest != null ? largest.floatValue() : 0.0F;
            this.maxRadius = radius;
            this.innerRadius = radius * 0.125F;
        }
    }

    public final Point getRipplePoint() {
        return this.ripplePoint;
    }

    public final void setDragging(boolean dragging) {
        // Only an actual change invalidates.
        if (this.dragging == dragging) {
            return;
        }
        this.dragging = dragging;
        invalidate();
    }

    /**
     * A non-null point cancels any running ripple, records the start time behind drawRipple's 300
     * ms delay, and starts a new 0-to-1 animator over 1000 ms; null only stores the point. The
     * radii are refreshed first and the view redraws either way.
     */
    public final void setRipplePoint(Point ripplePoint) {
        ValueAnimator nextRipple;
        this.ripplePoint = ripplePoint;
        updateRadii();
        if (ripplePoint != null) {
            ValueAnimator animator = this.rippleAnimator;
            if (animator != null) {
                animator.cancel();
            }
            this.rippleStartTime = SystemClock.elapsedRealtime();
            nextRipple = ValueAnimator.ofFloat(0.0F, 1.0F);
            nextRipple.setDuration(1000L);
            nextRipple.setInterpolator(RIPPLE_INTERPOLATOR);
            nextRipple.addUpdateListener(new AnimatorUpdateDispatcher(4, this));
            nextRipple.start();
            this.rippleAnimator = nextRipple;
        }
        invalidate();
    }
}
