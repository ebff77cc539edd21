/*
 * Wraps another drawable so it can be drawn, sized and tinted through this one, then released once
 * through close. The constructor routes the inner drawable's callbacks to an
 * AnimatedDrawableCallback built on this wrapper. Bounds, alpha, color filter and intrinsic size
 * pass straight through to the inner drawable. close stops any animation and recycles Glide GIF or
 * WebP drawables, after which draw paints nothing.
 */
package com.taltato.gallery.drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.media.AnimatedDrawableCallback;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import java.io.Closeable;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;

public final class AnimatablePhotoDrawable extends Drawable implements Closeable {
    public static final int ZERO_INT = 0;
    /**
     * Drawable.setCallback keeps only a weak reference, so this field is what keeps the callback
     * reachable while the wrapper lives.
     */
    @Keep
    private final AnimatedDrawableCallback callback;
    public final Drawable drawable;
    public boolean animating;
    public boolean closed;

    public AnimatablePhotoDrawable(Drawable d) {
        this.drawable = d;
        this.callback = new AnimatedDrawableCallback(this);
        d.setCallback(this.callback);
    }

    @Override
    public final void close() {
        // Repeated calls return here, so stopping and recycling happen at most once.
        if (this.closed) {
            return;
        }

        this.closed = true;
        this.animating = false;

        Drawable drawable = this.drawable;
        // Only Animatable inner drawables are stopped; any other drawable goes straight to the
        // recycle checks.
        Animatable animatable = drawable instanceof Animatable ? (Animatable) drawable : null;
        if (animatable != null) {
            animatable.stop();
        }

        // Recycling happens after stop so no frame is advanced on freed frame data; drawables of
        // other types are left as they are.
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).recycle();
        } else if (drawable instanceof WebpDrawable) {
            ((WebpDrawable) drawable).recycle();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // After close the inner drawable may be recycled, so it is never drawn again.
        if (!this.closed) {
            this.drawable.draw(canvas);
        }
    }

    @Override
    public final void setAlpha(int i) {
        this.drawable.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.drawable.setColorFilter(colorFilter);
    }

    @Override
    public final void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        this.drawable.setBounds(rect);
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, whatever the inner drawable reports.
        return -3;
    }

    @Override
    public final Drawable mutate() {
        // Every call throws, so nothing can get a separate mutable copy of this wrapper.
        throw new RuntimeException("Cannot mutate drawable");
    }

    @Override
    public final ColorFilter getColorFilter() {
        return this.drawable.getColorFilter();
    }
}
