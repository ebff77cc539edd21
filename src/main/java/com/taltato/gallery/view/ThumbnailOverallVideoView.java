/*
 * Draws a horizontal strip of square tiles, each cut from the center of a ThumbnailSource2 bitmap
 * and scaled to the view's content height. A multi-frame source supplies one bitmap per frame
 * index, while a source with one frame or fewer has frame 0 repeated frameCount times. The setters
 * redraw only when a value actually changes. The Paint is built lazily on the first draw and
 * reused on later draws.
 */
package com.taltato.gallery.view;

import app.media2.ThumbnailSource2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ThumbnailOverallVideoView extends View {
    public int frameCount = 1;
    public Paint paint;
    public ThumbnailSource2 thumbnail;

    public ThumbnailOverallVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final ThumbnailSource2 getThumbnail() {
        return this.thumbnail;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        int srcLeft;
        ThumbnailSource2 thumbnailSource = this.thumbnail;

        if (thumbnailSource == null) {
            return;
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // Despite their names, paddingRight and paddingBottom hold the content width and height,
        // and nothing is drawn when either is zero or negative.
        int paddingRight = getWidth() - paddingLeft - getPaddingRight();
        int paddingBottom = getHeight() - paddingTop - getPaddingBottom();

        if (paddingRight > 0 && paddingBottom > 0) {
            // This is the side of the square crop. For a 160x90 source it is 90, and the wide
            // branch takes columns 35 to 125, which are (160-90)/2 and (160+90)/2, over the full
            // height.
            int minDimension = Math.min(thumbnailSource.getWidth(), thumbnailSource.getHeight());
            int frames = thumbnailSource.getFrameCount() <= 1 ? this.frameCount : thumbnailSource.getFrameCount();
            Paint paint = this.paint;

            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(false);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                this.paint = paint;
            }

            int dstLeft = 0;

            for (int i = 0; i < frames; ++i) {
                Bitmap bitmap = thumbnailSource.getBitmap(thumbnailSource.getFrameCount() > 1 ? i : 0);

                // Each tile starts at x = dstLeft with side paddingBottom, so with a 50-pixel
                // content height tiles land at 0, 50, 100 and so on. A null bitmap leaves no gap,
                // because dstLeft only advances after a draw.
                if (bitmap != null) {
                    Rect src, dst;
                    if (thumbnailSource.getWidth() > thumbnailSource.getHeight()) {
                        srcLeft = (thumbnailSource.getWidth() - minDimension) / 2;
                        src = new Rect(srcLeft, 0, (thumbnailSource.getWidth() + minDimension) / 2, minDimension);
                    }
                    else {
                        int srcTop = (thumbnailSource.getHeight() - minDimension) / 2;
                        src = new Rect(0, srcTop, minDimension, (thumbnailSource.getHeight() + minDimension) / 2);
                    }

                    dst = new Rect(dstLeft, 0, dstLeft + paddingBottom, paddingBottom);
                    canvas.drawBitmap(bitmap, src, dst, paint);
                    dstLeft += paddingBottom;
                }
            }
        }
    }

    public final void setFrameCount(int frameCount) {
        if (this.frameCount != frameCount) {
            this.frameCount = frameCount;
            this.invalidate();
        }
    }

    public final void setThumbnail(ThumbnailSource2 thumbnailSource) {
        // Intrinsics.areEqual is a null-safe equals, so passing an equal source, or null when the
        // current thumbnail is already null, skips invalidate.
        if (!Intrinsics.areEqual(this.thumbnail, thumbnailSource)) {
            this.thumbnail = thumbnailSource;
            this.invalidate();
        }
    }
}
