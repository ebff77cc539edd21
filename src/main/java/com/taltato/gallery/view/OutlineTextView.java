/*
 * Draws text with an outline. When the stroke width is at least 0.1 px and the stroke colour is
 * not fully transparent, onDraw paints the text twice: first as a stroked pass in the stroke
 * colour, then as the normal filled pass with the original colour and shadow put back. The
 * stroking flag holds back invalidate while those colour and shadow swaps happen in the middle of
 * drawing. The stroke colour and width come from styled attributes read in the constructor.
 */
package com.taltato.gallery.view;

import res.StyleableHolder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.protobuf.Preconditions;

public final class OutlineTextView extends AppCompatTextView {
    public int strokeColor;
    public float strokeWidth;

    /**
     * True only between the two passes in onDraw. invalidate checks it so that the setTextColor
     * and setShadowLayer calls there do not request another frame.
     */
    public boolean stroking;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");

        // Index 0 is read as a colour and index 1 as a pixel size. Both default to 0, which leaves
        // the outline off, since onDraw needs a width of at least 0.1 and an alpha above zero. The
        // array is recycled once both values are read.
        TypedArray customAttributes = context.obtainStyledAttributes(attrs, StyleableHolder.outlineTextView, 0, 0);
        setStrokeColor(customAttributes.getColor(0, 0));
        setStrokeWidth(customAttributes.getDimensionPixelSize(1, 0));
        customAttributes.recycle();
    }

    public final int getStrokeColor() {
        return strokeColor;
    }

    public final float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public final void invalidate() {
        if (!stroking) {
            super.invalidate();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Preconditions.checkNotNullParameter(canvas, "canvas");

        // Outside this case the text is drawn once with no outline.
        if (strokeWidth >= 0.1f && Color.alpha(strokeColor) > 0) {
            Paint paint = getPaint();
            // The fill colour and shadow are saved before the outline pass changes them, so the
            // fill pass can restore them.
            int currentTextColor = getCurrentTextColor();
            float shadowDx = getShadowDx();
            float shadowDy = getShadowDy();
            float shadowRadius = getShadowRadius();
            int shadowColor = getShadowColor();

            // Suppress invalidation while the text colour and shadow are swapped for the outline pass.
            stroking = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            // Replaces the shadow with one whose colour is 0, which is fully transparent, so the
            // outline pass casts no visible shadow.
            setShadowLayer(strokeWidth, 0, 0, 0);
            super.onDraw(canvas);

            setTextColor(currentTextColor);
            paint.setStyle(Paint.Style.FILL);
            setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            super.onDraw(canvas);
            stroking = false;
        } else {
            super.onDraw(canvas);
        }
    }

    public final void setStrokeColor(int value) {
        if (strokeColor != value) {
            strokeColor = value;
            // A colour change only repaints while the width would make the outline visible.
            if (strokeWidth >= 0.1f) {
                invalidate();
            }
        }
    }

    public final void setStrokeWidth(float value) {
        // Changes of 0.1 px or less are ignored. For example, going from 2.0 to 2.05 keeps 2.0 and
        // does not invalidate.
        if (Math.abs(strokeWidth - value) > 0.1f) {
            strokeWidth = value;
            invalidate();
        }
    }
}
