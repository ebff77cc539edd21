/*
 * Callback with several kinds used by the search fragment. Kind 0 receives a task carrying
 * WindowInsets. When the display has a cutout, it sets equal left and right margins on the header
 * and content views so they keep clear of it. Kinds 1, 2 and any unmatched value call
 * onToolbarContainerChanged and ignore their argument. Kind 3 makes the same call and then calls
 * updateSuggestionLayout(false).
 */
package com.taltato.gallery.fragment;

import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import app.property.PropertyKey;
import app.task.Task;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MediaSearchInsetsHandler implements Function1 {

    public final int kind;
    public final MediaSearchFragment fragment;

    public MediaSearchInsetsHandler(MediaSearchFragment mediaSearchFragment, int i) {
        this.kind = i;
        this.fragment = mediaSearchFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        MediaSearchFragment mediaSearchFragment = this.fragment;
        switch (this.kind) {
            case 0:
                {
                    Task task = (Task) obj;
                    WindowInsets insets = (WindowInsets) task.getResult();
                    // A task without a result, or a display without a cutout, leaves the margins
                    // as they were.
                    if (insets != null) {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        if (displayCutout != null) {
                            // Horizontal margin that keeps the bars clear of the display cutout.
                            int max;
                            // Both properties are unboxed here, so they must hold non-null
                            // Booleans. With a full-size navigation bar that is not horizontal,
                            // the margin combines one cutout side with the bar size. Otherwise it
                            // is the larger of the two side insets.
                            if ((Boolean) mediaSearchFragment.getPropertyValue(Fragment.fullSizeNavigationBarProperty) && !(Boolean) mediaSearchFragment.getPropertyValue(Fragment.horizontalNavigationBarProperty)) {
                                int safeInsetLeft = displayCutout.getSafeInsetLeft();
                                PropertyKey navigationBarSize = Fragment.navigationBarSizeProperty;
                                // The left inset is used when the cutout has one, else the right.
                                // For example, left 0, right 80 and bar 120 gives 120, while left
                                // 90 and bar 60 gives 90.
                                if (safeInsetLeft > 0) {
                                    max = Math.max(displayCutout.getSafeInsetLeft(),
                                            ((Number) mediaSearchFragment.getPropertyValue(navigationBarSize)).intValue());
                                } else {
                                    max = Math.max(displayCutout.getSafeInsetRight(),
                                            ((Number) mediaSearchFragment.getPropertyValue(navigationBarSize)).intValue());
                                }
                            } else {
                                // For example, left 0 and right 96 gives 96 on both sides, keeping
                                // the layout symmetric.
                                max = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                            }
                            View headerView = mediaSearchFragment.getHeaderView();
                            ViewGroup.MarginLayoutParams params = null;
                            // Margins are written only when the header's params are
                            // MarginLayoutParams, but requestLayout runs for any non-null header.
                            if (headerView != null) {
                                ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
                                ViewGroup.MarginLayoutParams headerParams;
                                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    headerParams = (ViewGroup.MarginLayoutParams) layoutParams;
                                } else {
                                    headerParams = null;
                                }
                                if (headerParams != null) {
                                    headerParams.leftMargin = max;
                                    headerParams.rightMargin = max;
                                }
                                headerView.requestLayout();
                            }
                            // The content view gets the same margin under the same rules as the
                            // header.
                            View contentView = mediaSearchFragment.getContentView();
                            if (contentView != null) {
                                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                    params = (ViewGroup.MarginLayoutParams) layoutParams;
                                }
                                if (params != null) {
                                    params.leftMargin = max;
                                    params.rightMargin = max;
                                }
                                contentView.requestLayout();
                            }
                        }
                    }
                    return unit;
                }
            case 1:
                {
                    // Kinds 1, 2 and the default all make this one call and ignore the incoming
                    // argument.
                    mediaSearchFragment.onToolbarContainerChanged();
                    return unit;
                }
            case 2:
                {
                    mediaSearchFragment.onToolbarContainerChanged();
                    return unit;
                }
            case 3:
                {
                    mediaSearchFragment.onToolbarContainerChanged();
                    // Kind 3 also refreshes the suggestion layout after the toolbar update.
                    mediaSearchFragment.updateSuggestionLayout(false);
                    return unit;
                }
            default:
                {
                    mediaSearchFragment.onToolbarContainerChanged();
                    return unit;
                }
        }
    }
}
