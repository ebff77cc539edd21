/*
 * Turns the window insets into BaseActivity properties each time they are applied: status bar
 * size, navigation bar size, whether that bar is full size and horizontal, the raw navigation bar
 * insets, and safe layout insets that combine these with any display cutout. Insets are read
 * ignoring visibility, so hidden bars still report their size. After updating, it schedules a
 * SystemUiTask with a delay of 100, reusing one ScheduledRunnable kept on the activity. On the
 * first pass only, it reapplies the stored navigation and status bar visibility and then clears
 * the shared flag. The insets are returned as they came in.
 */
package app.entry.callbacks;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.taltato.gallery.activity.BaseActivity;

import app.task.ScheduledRunnable;
import kotlin.jvm.internal.Ref.BooleanRef;
import app.protobuf.Preconditions;
import app.property.PropertyKey;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final BaseActivity activity;
    /**
     * A flag shared with whoever created the listener; it is cleared after the first pass, so the
     * visibility reapply happens once per flag object.
     */
    public final BooleanRef firstApply;

    public WindowInsetsListener(BaseActivity baseActivity, BooleanRef booleanFlag) {
        this.activity = baseActivity;
        this.firstApply = booleanFlag;
    }

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // The kind given to the SystemUiTask created below.
        int i = 3;
        Preconditions.checkNotNull(view, "<unused var>");
        Preconditions.checkNotNull(windowInsets, "insets");
        int statusBarTop = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars()).top;
        Insets insetsIgnoringVisibility = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars());
        Preconditions.checkResultNotNull(insetsIgnoringVisibility, "getInsetsIgnoringVisibility(...)");
        int captionBarTop = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.captionBar()).top;
        BaseActivity baseActivity = this.activity;
        // The caption bar top is used only when there is no status bar; if both are 0, the status
        // bar size property keeps its old value.
        if (statusBarTop > 0) {
            baseActivity.updateProperty(BaseActivity.statusBarSizeProperty, statusBarTop);
        } else if (captionBarTop > 0) {
            baseActivity.updateProperty(BaseActivity.statusBarSizeProperty, captionBarTop);
        }
        int bottomInset = insetsIgnoringVisibility.bottom;
        PropertyKey propertyKey = BaseActivity.navigationBarSizeProperty;
        PropertyKey propertyKey2 = BaseActivity.isFullSizeNavigationBarProperty;
        // The navigation bar is taken to be at the bottom first, then left, then right; only the
        // bottom case marks the bar as horizontal.
        if (bottomInset > 0) {
            baseActivity.updateProperty(propertyKey, bottomInset);
            // Full size means strictly larger than the dimension resource; if it resolved to 48
            // px, a 132 px inset would count as full size and a 48 px inset would not.
            boolean isFullSizeNavigationBar = insetsIgnoringVisibility.bottom > baseActivity.getResources().getDimensionPixelSize(2131165265);
            baseActivity.updateProperty(propertyKey2, Boolean.valueOf(isFullSizeNavigationBar));
            baseActivity.updateProperty(BaseActivity.isHorizontalNavigationBarProperty, Boolean.TRUE);
        } else {
            baseActivity.updateProperty(BaseActivity.isHorizontalNavigationBarProperty, Boolean.FALSE);
            int leftInset = insetsIgnoringVisibility.left;
            if (leftInset > 0) {
                baseActivity.updateProperty(propertyKey, leftInset);
                baseActivity.updateProperty(propertyKey2, Boolean.valueOf(insetsIgnoringVisibility.left > baseActivity.getResources().getDimensionPixelSize(2131165265)));
            } else {
                int rightInset = insetsIgnoringVisibility.right;
                // With no bottom, left or right inset, the size and full-size properties keep
                // their earlier values.
                if (rightInset > 0) {
                    baseActivity.updateProperty(propertyKey, rightInset);
                    baseActivity.updateProperty(propertyKey2, Boolean.valueOf(insetsIgnoringVisibility.right > baseActivity.getResources().getDimensionPixelSize(2131165265)));
                }
            }
        }
        // Stored on every pass, even when all sides are 0.
        baseActivity.updateProperty(BaseActivity.navigationBarInsetsProperty, insetsIgnoringVisibility);
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        PropertyKey propertyKey3 = BaseActivity.safeLayoutInsetsProperty;
        // Without a cutout, the safe insets are the navigation bar's left, right and bottom with
        // the status bar height on top.
        if (displayCutout == null) {
            baseActivity.updateProperty(propertyKey3, Insets.of(insetsIgnoringVisibility.left, statusBarTop, insetsIgnoringVisibility.right, insetsIgnoringVisibility.bottom));
        } else {
            int safeInsetLeft = displayCutout.getSafeInsetLeft();
            int safeInsetTop = displayCutout.getSafeInsetTop();
            int safeInsetRight = displayCutout.getSafeInsetRight();
            int safeInsetBottom = displayCutout.getSafeInsetBottom();
            // This reads the full-size value stored above, or the earlier one when no side had an
            // inset. When the bar is full size, cutout sides that are 0 fall back to the
            // navigation bar insets.
            if (((Boolean) baseActivity.getProperty(propertyKey2)).booleanValue()) {
                if (safeInsetLeft == 0) {
                    safeInsetLeft = insetsIgnoringVisibility.left;
                }
                if (safeInsetRight == 0) {
                    safeInsetRight = insetsIgnoringVisibility.right;
                }
                if (safeInsetBottom == 0) {
                    safeInsetBottom = insetsIgnoringVisibility.bottom;
                }
            }
            // A non-zero cutout top replaces the status bar height even when smaller; for example,
            // a status bar of 63 with a cutout top of 0 gives 63, and a cutout top of 80 gives 80.
            if (safeInsetTop != 0) {
                statusBarTop = safeInsetTop;
            }
            baseActivity.updateProperty(propertyKey3, Insets.of(safeInsetLeft, statusBarTop, safeInsetRight, safeInsetBottom));
        }
        // Created once and kept on the activity, so later passes reschedule the same runnable
        // rather than making a new one each time.
        if (baseActivity.pendingTask == null) {
            baseActivity.pendingTask = new ScheduledRunnable(baseActivity, new SystemUiTask(baseActivity, i));
        }
        ScheduledRunnable scheduledRunnable = baseActivity.pendingTask;
        Preconditions.requireNotNull(scheduledRunnable);
        scheduledRunnable.schedule(100L);
        BooleanRef booleanFlag = this.firstApply;
        if (booleanFlag.element) {
            baseActivity.applyNavigationBarVisibility(((Boolean) baseActivity.getProperty(BaseActivity.isNavigationBarVisibleProperty)).booleanValue());
            baseActivity.applyStatusBarVisibility(((Boolean) baseActivity.getProperty(BaseActivity.isStatusBarVisibleProperty)).booleanValue());
            booleanFlag.element = false;
        }
        // The insets are returned unconsumed, so they still reach the view's children.
        return windowInsets;
    }
}
