/*
 * Draws its text as a row of fixed-width cells, one per character: digits take digitWidth and
 * every other character takes letterWidth, with each glyph centered in its cell, so the width
 * depends only on how many digits and other characters there are. onMeasure sizes the view from
 * the same cell widths and the font metrics, and onDraw paints glyph by glyph with a private
 * TextPaint copied at construction. setText requests a new layout because the width follows the
 * text.
 */
package com.taltato.gallery.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.protobuf.Preconditions;

public final class VideoDurationTextView extends AppCompatTextView {
    /**
     * Cell widths in pixels, read from dimension resources.
     */
    public final int digitWidth;
    public final int letterWidth;
    public final TextPaint paint = new TextPaint();

    public VideoDurationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");
        Resources resources = getResources();
        this.digitWidth = resources.getDimensionPixelSize(2131165444);
        this.letterWidth = resources.getDimensionPixelSize(2131165446);
        // The TextView's paint, size and color are copied once here, so later changes to the
        // TextView's own paint do not reach this copy.
        this.paint.set(getPaint());
        this.paint.setTextSize(getTextSize());
        this.paint.setColor(getCurrentTextColor());
    }

    @Override // android.widget.TextView, android.view.View
    public final void onDraw(Canvas canvas) {
        int i = 0;
        float centeredX;
        float charWidth;
        Preconditions.checkNotNullParameter(canvas, "canvas");
        CharSequence text = getText();
        CharSequence charSequence = text != null ? text : "";
        int length = charSequence.length();
        float x = getPaddingLeft();
        // ascent is negative, so the baseline sits one ascent below the top padding.
        float baselineY = getPaddingTop() - this.paint.ascent();
        while (i < length) {
            char ch = charSequence.charAt(i);
            if (Character.isDigit(ch)) {
                // Centers the glyph in its cell: a digitWidth of 20 and a glyph measuring 8 give
                // an offset of 6.
                centeredX = (this.digitWidth - this.paint.measureText(String.valueOf(ch))) / 2;
                canvas.drawText(String.valueOf(ch), x + centeredX, baselineY, this.paint);
                charWidth = this.digitWidth;
            } else {
                centeredX = (this.letterWidth - this.paint.measureText(String.valueOf(ch))) / 2;
                canvas.drawText(String.valueOf(ch), x + centeredX, baselineY, this.paint);
                charWidth = this.letterWidth;
            }
            x += charWidth;
            i++;
        }
    }

    @Override // android.widget.TextView, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence text = getText();
        if (text == null) {
            text = "";
        }
        int digitCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digitCount++;
            }
        }
        int otherCount = text.length() - digitCount;
        // Example: "1:05" has three digits and one other character, so with digitWidth 20 and
        // letterWidth 10 the content is 70 px before padding.
        int contentWidth = (otherCount * this.letterWidth) + (digitCount * this.digitWidth);
        int widthWithLeft = getPaddingLeft() + contentWidth;
        int desiredWidth = getPaddingRight() + widthWithLeft;
        Paint.FontMetricsInt fontMetricsInt = this.paint.getFontMetricsInt();
        int heightWithTop = getPaddingTop() + (fontMetricsInt.bottom - fontMetricsInt.top);
        int desiredHeight = getPaddingBottom() + heightWithTop;
        int measuredWidth = View.resolveSize(desiredWidth, widthMeasureSpec);
        int measuredHeight = View.resolveSize(desiredHeight, heightMeasureSpec);
        // super.onMeasure runs for TextView's own bookkeeping, and its result is then replaced by
        // the cell-based size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override // android.widget.TextView
    public final void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // The measured width follows the text, so every change requests a new layout.
        requestLayout();
    }
}
