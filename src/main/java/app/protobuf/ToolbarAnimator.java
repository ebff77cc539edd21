/*
 * Moves a toolbar view vertically in response to scroll deltas and decides when it should snap.
 * getMinTranslationY gives the furthest upward offset, and scrollToolbar moves the view within
 * that limit and, for a ToolbarContainer, drives collapse and reveal. shouldSnapToggle compares
 * the current offset with a fraction of the same limit.
 */
package app.protobuf;

import android.view.View;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.view.ToolbarContainer;
import app.protobuf.Preconditions;

public abstract class ToolbarAnimator {
    public static float getMinTranslationY(BaseActivity activity, View toolbar) {
        Preconditions.checkParameter(activity, "activity");
        Preconditions.checkParameter(toolbar, "toolbar");
        int h = toolbar.getHeight();
        // A view not yet laid out has height 0, so it gets no room to move.
        if (h <= 0) return 0.0f;
        // Example: height 150 and a statusBarSizeProperty value of 60 give min(0, 60 - 150) = -90,
        // leaving the bottom 60 pixels on screen; a value at or above the height gives 0.
        return Math.min(0, ((Number) activity.get(BaseActivity.statusBarSizeProperty)).intValue() - h);
    }

    public static boolean scrollToolbar(BaseActivity activity, View toolbar, float delta, float maxTranslationY) {
        Preconditions.checkParameter(activity, "activity");
        Preconditions.checkParameter(toolbar, "toolbar");
        boolean consumed = true;
        // A positive delta moves the view up, never past the minimum offset; a plain View always
        // consumes it.
        if (delta > 0.0f) {
            if (!(toolbar instanceof ToolbarContainer)) {
                toolbar.setTranslationY(Math.max(getMinTranslationY(activity, toolbar), toolbar.getTranslationY() - delta));
                return true;
            }
            ToolbarContainer tc = (ToolbarContainer) toolbar;
            // An already collapsed container does not consume the scroll.
            if (tc.isCollapsed()) return false;
            float minTranslation = getMinTranslationY(activity, toolbar);
            tc.setManualControl(true);
            tc.setAlpha(1.0f);
            tc.setTranslationY(Math.max(minTranslation, tc.getTranslationY() - delta));
            // Being within half a pixel of the minimum counts as fully moved up, which triggers
            // the collapse.
            if (Math.abs(tc.getTranslationY() - minTranslation) <= 0.5f) {
                ToolbarContainer.collapseWithDefaults(tc, false, null, 3);
            }
        } else if (delta < 0.0f) {
            if (toolbar instanceof ToolbarContainer) {
                ToolbarContainer tc = (ToolbarContainer) toolbar;
                // When the given maximum lies above the current offset, the target becomes the
                // current offset moved down by delta, capped at 0; for example, offset -40, delta
                // -10 and maximum -60 give -30.
                if (!(maxTranslationY >= tc.getTranslationY())) {
                    maxTranslationY = Math.min(0.0f, tc.getTranslationY() - delta);
                }
                boolean wasHidden = tc.isCollapsed();
                tc.setManualControl(true);
                // A collapsed container is made visible and fades in over its expanding duration
                // while it moves.
                if (wasHidden) {
                    tc.setVisibility(View.VISIBLE);
                    toolbar.animate().setDuration(tc.getExpandingDuration()).alpha(1.0f).start();
                }
                tc.setTranslationY(maxTranslationY);
            } else {
                // Plain view: moves down by delta, limited by maxTranslationY when that is not
                // less than the current offset and by 0 otherwise.
                toolbar.setTranslationY(Math.min(maxTranslationY >= toolbar.getTranslationY() ? maxTranslationY : 0.0f, toolbar.getTranslationY() - delta));
            }
        } else {
            consumed = false;
        }
        return consumed;
    }

    public static boolean shouldSnapToggle(BaseActivity activity, View toolbar, int dir, float pointerVelY, float scrollValue) {
        Preconditions.checkParameter(activity, "activity");
        Preconditions.checkParameter(toolbar, "toolbar");
        float translationY = toolbar.getTranslationY();
        float minTranslationY = getMinTranslationY(activity, toolbar);
        // With a minimum of -100, dir > 0 needs an offset of -20 or less and any other dir needs
        // -80 or less; the velocity test then needs pointerVelY + scrollValue >= 100 unless either
        // is NaN.
        float threshold = dir > 0 ? 0.2f : 0.8f;
        return translationY <= minTranslationY * threshold
                && (Float.isNaN(pointerVelY) || Float.isNaN(scrollValue) || pointerVelY + scrollValue >= -minTranslationY);
    }
}
