/*
 * Drawable for a selection bar. It draws a rounded rectangle of height currentHeight, centred
 * vertically in its bounds, as a blurred shadow, then a fill, then a stroke. setSelected starts a
 * 250 ms ValueAnimator between 0 and 1 in the matching direction, and its updates go to an
 * AnimatorUpdateDispatcher for this drawable. All sizes and colours are read from resources once,
 * in the constructor.
 */
package app.media;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.protobuf.Preconditions;
import com.taltato.gallery.R;

// Selection indicator bar: a rounded rect drawn with a blurred shadow, a fill and a stroke.
public final class SelectionBarDrawable extends Drawable {

    /**
     * Also used as the initial corner radius.
     */
    public final int baseHeight;
    public final int collapsedHeight;
    public final int intrinsicSize;

    public final int activeHeight;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint shadowPaint;
    /**
     * Shadow offset in pixels, x at index 0 and y at index 1.
     */
    public final int[] offset;
    public final RectF rect;
    /**
     * The running selection animation, kept so that the next state change can cancel it.
     */
    public ValueAnimator animator;
    public float cornerRadius;
    /**
     * Bar height used by draw; it starts at collapsedHeight.
     */
    public float currentHeight;
    public boolean selected;

    public SelectionBarDrawable(Context context) {
        rect = new RectF();
        offset = new int[2];
        Resources res = context.getResources();
        int baseHeightPx = res.getDimensionPixelSize(R.dimen.filter_item_base_height);
        this.baseHeight = baseHeightPx;
        int activeHeightPx = res.getDimensionPixelSize(R.dimen.filter_item_active_height);
        this.activeHeight = activeHeightPx;
        this.cornerRadius = (float) baseHeight;
        this.fillPaint = new Paint();
        this.strokePaint = new Paint();
        Paint fill = this.fillPaint;
        int fillColor = res.getColor(R.color.filter_item_selected_color, context.getTheme());
        fill.setColor(fillColor);
        fill.setAntiAlias(true);
        fill.setStyle(Paint.Style.FILL);

        Paint stroke = this.strokePaint;
        int strokeColor = res.getColor(R.color.filter_item_selected_stroke_color, context.getTheme());
        stroke.setColor(strokeColor);
        stroke.setStrokeWidth(res.getDimension(R.dimen.filter_item_stroke_size));
        stroke.setAntiAlias(true);
        stroke.setStyle(Paint.Style.STROKE);

        this.shadowPaint = new Paint();
        this.offset[0] = res.getDimensionPixelOffset(R.dimen.filter_item_shadow_offset_x);
        this.offset[1] = res.getDimensionPixelOffset(R.dimen.filter_item_shadow_offset_y);
        Paint shadow = this.shadowPaint;
        int shadowColor = res.getColor(R.color.filter_item_shadow_color, context.getTheme());
        shadow.setColor(shadowColor);
        shadow.setAntiAlias(true);
        // OUTER blur paints only outside the shape's edge, with the blur radius taken from
        // resources.
        shadow.setMaskFilter(new BlurMaskFilter((float) res.getDimensionPixelSize(R.dimen.filter_item_shadow_size), BlurMaskFilter.Blur.OUTER));
        shadow.setStyle(Paint.Style.FILL);

        this.collapsedHeight = res.getDimensionPixelSize(R.dimen.filter_item_collapsed_height);
        this.intrinsicSize = res.getDimensionPixelSize(R.dimen.filter_item_size);
        this.currentHeight = (float) this.collapsedHeight;
    }

    public final void setSelected(boolean selected) {
        // When the state is unchanged, no new animation starts and any running one continues.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;

        ValueAnimator animator = this.animator;
        // A running animation is cancelled, so only the newest one drives this drawable.
        if (animator != null) {
            animator.cancel();
        }

        // Selecting animates 0 to 1 and deselecting 1 to 0. Each animation starts from its end
        // value, wherever the cancelled one stopped.
        ValueAnimator animator2 = selected
                ? ValueAnimator.ofFloat(0.0f, 1.0f)
                : ValueAnimator.ofFloat(1.0f, 0.0f);
        animator2.addUpdateListener(new AnimatorUpdateDispatcher(0, this));
        animator2.setDuration(250L);
        animator2.start();
        this.animator = animator2;
    }

    @Override
    public final void draw(Canvas canvas) {
        Preconditions.checkNotNull(canvas, "canvas");
        Rect bounds = getBounds();
        Preconditions.checkNotNullValue(bounds, "getBounds(...)");

        if (bounds.isEmpty()) {
            return;
        }
        RectF rect = this.rect;
        // The rect width follows the bounds and its height follows currentHeight. Its left edge is
        // at x 0 of the canvas, not at bounds.left.
        rect.set(0.0f, 0.0f, (float) bounds.width(), this.currentHeight);
        int[] offset = this.offset;
        // Example: bounds height 100, currentHeight 40 and offset (2, 4) place the shadow rect at
        // x 2 with its top at 30 + 4 = 34.
        float offsetY = 0.5f * (((float) bounds.height()) - this.currentHeight) + ((float) offset[1]);
        rect.offsetTo((float) offset[0], offsetY);
        canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, this.shadowPaint);
        // Moving back by the offset puts the fill and stroke at x 0, top 30, centred in the
        // bounds. With positive offsets the shadow then shows below and to the right.
        rect.offset(-((float) offset[0]), -((float) offset[1]));
        canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, this.fillPaint);
        // The stroke is drawn last, so it lies on top of the fill's edge.
        canvas.drawRoundRect(rect, this.cornerRadius, this.cornerRadius, this.strokePaint);
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent because the rounded corners and the blurred shadow leave
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        // Width and height both return intrinsicSize, so the intrinsic shape is square.
        return this.intrinsicSize;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.intrinsicSize;
    }
}
