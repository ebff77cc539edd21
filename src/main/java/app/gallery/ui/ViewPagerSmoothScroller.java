/*
 * A LinearSmoothScroller for a ViewPager2 whose per-pixel speed comes from pageDistance over the
 * pager width in density-scaled units. The constructor can replace the superclass's private
 * decelerate interpolator through a reflected field that is looked up once and kept in a static
 * field.
 */
package app.gallery.ui;

import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;

import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class ViewPagerSmoothScroller extends LinearSmoothScroller {
    /**
     * Looked up on the first construction and shared by every instance afterwards.
     */
    public static Field interpolatorField;
    public final ViewPager2 viewPager;
    public final long pageDistance;

    public ViewPagerSmoothScroller(ViewPager2 viewPager, long pageDistance, DecelerateInterpolator interpolator) throws IllegalAccessException, NoSuchFieldException {
        super(viewPager.getContext());
        this.viewPager = viewPager;
        this.pageDistance = pageDistance;
        {
            ViewPagerSmoothScroller.initInterpolatorField();
            // A null interpolator leaves LinearSmoothScroller's own interpolator in place.
            if (interpolator != null)
                interpolatorField.set(this, interpolator);
        }
    }

    @Override
    public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Example: pageDistance 300, width 1080 and density 3 give 300 / 3240 ≈ 0.093 per pixel.
        // With null metrics the density is taken as 1.
        return pageDistance / (viewPager.getWidth() * (displayMetrics == null ? 1.0f : displayMetrics.density));
    }

    private static void initInterpolatorField() throws NoSuchFieldException, IllegalAccessException {
        if (interpolatorField == null) {
            // If the field is not found, NoSuchFieldException propagates out of the constructor.
            Field declaredField = LinearSmoothScroller.class.getDeclaredField("mDecelerateInterpolator");
            declaredField.setAccessible(true);
            interpolatorField = declaredField;
        }
    }
}
