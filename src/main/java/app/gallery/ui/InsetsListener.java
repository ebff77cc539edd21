/*
 * Window insets listener for a footer or toolbar container. It first lets the container's own
 * insetsListener rewrite the insets, then turns the display cutout's safe insets into an Insets
 * value, stores it on the container and schedules the container's update with zero delay. Kind 0
 * treats the owner as a FooterBarContainer and writes its windowInsets field; any other kind
 * treats it as a ToolbarContainer and writes basePadding. The method returns the insets it worked
 * from, rewritten or not.
 */
package app.gallery.ui;

import android.graphics.Insets;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.taltato.gallery.view.FooterBarContainer;
import com.taltato.gallery.view.ToolbarContainer;

/**
 * Records the display cutout safe insets on a footer (kind 0) or toolbar container.
 */
public final class InsetsListener implements View.OnApplyWindowInsetsListener {

    /**
     * 0 for a footer owner; any other value casts the owner to ToolbarContainer, so a kind that
     * does not match the owner's class throws ClassCastException on the first insets pass.
     */
    public final int kind;

    public final FrameLayout owner;

    public InsetsListener(FrameLayout layout, int i) {
        this.kind = i;
        this.owner = layout;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

        Insets none;
        switch (this.kind) {
            case 0:
                WindowInsets onApplyWindowInsets;
                FooterBarContainer footer = (FooterBarContainer) this.owner;
                View.OnApplyWindowInsetsListener listener = footer.insetsListener;
                // A null result from the container's delegate is ignored and the incoming insets
                // are kept, so null is never passed on or returned.
                if (!(listener == null || (onApplyWindowInsets = listener.onApplyWindowInsets(view, windowInsets)) == null)) {
                    windowInsets = onApplyWindowInsets;
                }
                // Without a cutout the stored value falls back to Insets.NONE, which clears
                // padding taken from an earlier cutout.
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    // For a cutout with safe insets left 0, top 80, right 0, bottom 0 this stores
                    // Insets(0, 80, 0, 0).
                    Insets of = Insets.of(
                            displayCutout.getSafeInsetLeft(),
                            displayCutout.getSafeInsetTop(),
                            displayCutout.getSafeInsetRight(),
                            displayCutout.getSafeInsetBottom());
                    if (of != null) {
                        none = of;
                        footer.windowInsets = none;
                        // Scheduling only after the field is written lets the update read the new
                        // insets.
                        footer.scheduler.schedule(0L);
                        return windowInsets;
                    }
                }
                none = Insets.NONE;
                footer.windowInsets = none;
                footer.scheduler.schedule(0L);
                return windowInsets;
            default:
                WindowInsets onApplyWindowInsets2;
                // Same steps as the footer branch, but the result lands in the toolbar's
                // basePadding field.
                ToolbarContainer toolbar = (ToolbarContainer) this.owner;
                View.OnApplyWindowInsetsListener listener2 = toolbar.insetsListener;
                if (!(listener2 == null || (onApplyWindowInsets2 = listener2.onApplyWindowInsets(view, windowInsets)) == null)) {
                    windowInsets = onApplyWindowInsets2;
                }
                DisplayCutout displayCutout2 = windowInsets.getDisplayCutout();
                if (displayCutout2 != null) {
                    Insets of2 = Insets.of(
                            displayCutout2.getSafeInsetLeft(),
                            displayCutout2.getSafeInsetTop(),
                            displayCutout2.getSafeInsetRight(),
                            displayCutout2.getSafeInsetBottom());
                    if (of2 != null) {
                        none = of2;
                        toolbar.basePadding = none;
                        toolbar.scheduler.schedule(0L);
                        return windowInsets;
                    }
                }
                none = Insets.NONE;
                toolbar.basePadding = none;
                toolbar.scheduler.schedule(0L);
                return windowInsets;
        }
    }
}
