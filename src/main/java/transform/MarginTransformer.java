package transform;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps marginPx pixels between neighbouring pages of a ViewPager2: each page is shifted by the
 * margin times its offset from the current page, mirrored in right-to-left layout.
 */
public final class MarginTransformer implements ViewPager2.PageTransformer {
    public final int marginPx;

    public MarginTransformer(int marginPx) {
        // A margin of zero is allowed and leaves every page untranslated.
        if (marginPx < 0) {
            throw new IllegalArgumentException("Margin must be non-negative");
        }
        this.marginPx = marginPx;
    }

    @Override
    public final void transformPage(View page, float position) {
        ViewParent parent = page.getParent();
        ViewParent pager = parent != null ? parent.getParent() : null;
        // A ViewPager2 page sits inside the pager's inner RecyclerView, so the pager is the page's
        // grandparent.
        if (!(parent instanceof RecyclerView) || !(pager instanceof ViewPager2)) {
            throw new IllegalStateException("Expected the page view to be managed by a ViewPager2 instance.");
        }
        ViewPager2 viewPager = (ViewPager2) pager;
        // For example, a 16 px margin at position -1 gives an offset of -16 px, and at 0.5 gives 8
        // px.
        float offset = marginPx * position;
        if (viewPager.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
            // In right-to-left layout, neighbouring pages sit on the opposite side, so the offset
            // is negated.
            boolean isRtl = viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            page.setTranslationX(isRtl ? -offset : offset);
        } else {
            page.setTranslationY(offset);
        }
    }
}
