package app.gallery.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager2.widget.ViewPager2;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public final class ViewPagerSmoothScroller extends LinearSmoothScroller {
    public final DecelerateInterpolator interpolator;
    public final ViewPager2 viewPager;
    public final long pageDistance;

    /**
     * A non-null interpolator replaces the superclass's deceleration once the target is found; a
     * null one keeps the superclass default.
     */
    public ViewPagerSmoothScroller(ViewPager2 viewPager, long pageDistance, DecelerateInterpolator interpolator) {
        super(viewPager.getContext());
        this.viewPager = viewPager;
        this.pageDistance = pageDistance;
        this.interpolator = interpolator;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        if (interpolator == null) {
            super.onTargetFound(targetView, state, action);
            return;
        }
        // The same final step as the superclass, decelerating with the given interpolator.
        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        int distance = (int) Math.sqrt(dx * dx + dy * dy);
        int time = calculateTimeForDeceleration(distance);
        if (time > 0) {
            action.update(-dx, -dy, time, interpolator);
        }
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Speed is milliseconds per pixel: pageDistance spread over one page width in density
        // units. For pageDistance 300, width 1080 and density 3 that is about 0.093.
        return pageDistance / (viewPager.getWidth() * (displayMetrics == null ? 1.0f : displayMetrics.density));
    }
}
