/*
 * Paints backdrops for the system bars on top of the view's normal drawing. Across the status-bar
 * height it draws a vertical gradient from gradientColor down to transparent. It also draws a
 * solid band along whichever edge carries the navigation-bar inset. All bar state is read from the
 * enclosing BaseActivity's properties. While attached, observers on the six properties that draw
 * reads are tracked in subscriptions and then closed on detach. Colours are loaded on attach, and
 * paints are created lazily and cached across draws.
 */
package com.taltato.gallery.view;

import app.protobuf.ActivityResolver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.taltato.gallery.activity.BaseActivity;

import app.collection.CloseableCollection;

import app.gallery.ui.SystemBarsInvalidator;

import app.protobuf.Preconditions;

public final class SystemBarsBackground extends View {
    public static final int NO_FLAGS = 0;

    /**
     * May be null. In that case draw paints only the base view, and onAttachedToWindow registers
     * no observers.
     */
    public final BaseActivity settings;
    public Paint gradientPaint;
    public Paint systemBarPaint;
    public CloseableCollection subscriptions;
    /**
     * A local switch, true by default, that is ANDed with the activity's navigation-bar flags in
     * draw.
     */
    public boolean navigationBarVisible;

    /**
     * Loaded in onAttachedToWindow. The colour is copied into systemBarPaint only when that paint
     * is first created.
     */
    public int systemBarColor;
    public int gradientColor;

    public SystemBarsBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");

        this.settings = ActivityResolver.findBaseActivity(getContext());
        this.subscriptions = new CloseableCollection();
        this.navigationBarVisible = true;
    }

    @Override
    public final void draw(Canvas canvas) {
        Preconditions.checkNotNullParameter(canvas, "canvas");

        super.draw(canvas);

        BaseActivity settings = this.settings;
        if (settings == null) {
            return;
        }

        float width = getWidth();
        float height = getHeight();

        // The gradient is skipped when the status bar is hidden or when gradientColor has alpha 0,
        // for example before the first attach has loaded it.
        if (settings.getProperty(BaseActivity.isStatusBarVisibleProperty) && Color.alpha(gradientColor) > 0) {
            Paint paint = gradientPaint;
            if (paint == null) {
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                gradientPaint = paint;
            }
            float statusBarSize = settings.getProperty(BaseActivity.statusBarSizeProperty);
            // The shader is built only when absent. It therefore keeps the status-bar size and
            // colour it was built with until onDetachedFromWindow clears it.
            if (paint.getShader() == null) {
                // The gradient runs from gradientColor at y=0 to the same RGB with alpha 0 at
                // y=statusBarSize. CLAMP holds the end colours outside that span.
                paint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, statusBarSize, new int[]{gradientColor, Color.argb(0, Color.red(gradientColor), Color.green(gradientColor), Color.blue(gradientColor))}, new float[]{0f, 1f}, Shader.TileMode.CLAMP));
            }
            canvas.drawRect(0.0f, 0.0f, width, statusBarSize, paint);
        }

        // The band is drawn only when the activity reports a full-size, visible navigation bar and
        // setNavigationBarBackgroundVisible has not turned it off.
        if (settings.getProperty(BaseActivity.isFullSizeNavigationBarProperty) && settings.getProperty(BaseActivity.isNavigationBarVisibleProperty) && navigationBarVisible) {
            Paint paint = systemBarPaint;
            if (paint == null) {
                paint = new Paint();
                paint.setColor(systemBarColor);
                paint.setStyle(Paint.Style.FILL);
                systemBarPaint = paint;
            }

            Insets inset = settings.getProperty(BaseActivity.navigationBarInsetsProperty);
            // Only the first non-zero side is drawn, checked in the order left, right, bottom. For
            // example, insets of left 0, right 48 and bottom 0 fill x from width-48 to width over
            // the full height.
            if (inset.left > 0) {
                canvas.drawRect(0.0f, 0.0f, inset.left, height, paint);
            } else if (inset.right > 0) {
                canvas.drawRect(width - inset.right, 0.0f, width, height, paint);
            } else if (inset.bottom > 0) {
                canvas.drawRect(0.0f, height - inset.bottom, width, height, paint);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        BaseActivity settings = this.settings;
        if (settings != null) {
            // Each registration is tracked so that a single close on detach removes all six.
            subscriptions.track(settings.observeProperty(BaseActivity.isFullSizeNavigationBarProperty, new SystemBarsInvalidator(this, 0)));
            subscriptions.track(settings.observeProperty(BaseActivity.isHorizontalNavigationBarProperty, new SystemBarsInvalidator(this, 1)));
            subscriptions.track(settings.observeProperty(BaseActivity.isNavigationBarVisibleProperty, new SystemBarsInvalidator(this, 2)));
            subscriptions.track(settings.observeProperty(BaseActivity.isStatusBarVisibleProperty, new SystemBarsInvalidator(this, 3)));
            subscriptions.track(settings.observeProperty(BaseActivity.navigationBarInsetsProperty, new SystemBarsInvalidator(this, 4)));
            subscriptions.track(settings.observeProperty(BaseActivity.statusBarSizeProperty, new SystemBarsInvalidator(this, 5)));
        }

        // The colours are read on every attach, after the observers are registered.
        systemBarColor = getContext().getColor(2131100510);
        gradientColor = getContext().getColor(2131100563);
    }

    @Override
    public final void onDetachedFromWindow() {
        // The closed collection is replaced with a fresh one so that a later attach can track new
        // subscriptions.
        subscriptions.close();
        subscriptions = new CloseableCollection();
        if (gradientPaint != null) {
            // Dropping the shader forces draw to rebuild the gradient with current values after
            // the next attach.
            gradientPaint.setShader(null);
        }
        super.onDetachedFromWindow();
    }

    public final void setNavigationBarBackgroundVisible(boolean value) {
        // Repaints only on an actual change.
        if (navigationBarVisible != value) {
            navigationBarVisible = value;
            invalidate();
        }
    }
}
