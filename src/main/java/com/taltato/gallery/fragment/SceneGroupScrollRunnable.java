/*
 * Runs one of four actions on a SceneGroupMediaSetGridFragment, chosen by classId. Cases 0 and 1
 * set the user-scrolling and scrolling flags to false. Case 2 measures how far the media-set list
 * has scrolled and stores it as a property, using NaN when it cannot be measured. The default case
 * fits the list's padding to the toolbar and safe insets, scrolls to keep content in place, and
 * posts the scroll animation task.
 */
package com.taltato.gallery.fragment;

import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.property.PropertyKey;
import app.task.ScheduledRunnable;

public final class SceneGroupScrollRunnable implements Runnable {
    public final int classId;
    public final SceneGroupMediaSetGridFragment fragment;

    public SceneGroupScrollRunnable(SceneGroupMediaSetGridFragment sceneGroupMediaSetGridFragment, int i) {
        this.classId = i;
        this.fragment = sceneGroupMediaSetGridFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        SceneGroupMediaSetGridFragment sceneGroupMediaSetGridFragment = this.fragment;
        switch (this.classId) {
            case 0:
                PropertyKey propertyKey = SceneGroupMediaSetGridFragment.isUserScrollingMediaSetListViewFlag;
                sceneGroupMediaSetGridFragment.putPropertyValue(propertyKey, Boolean.FALSE);
                return;
            case 1:
                PropertyKey propertyKey2 = SceneGroupMediaSetGridFragment.isScrollingMediaSetListView;
                sceneGroupMediaSetGridFragment.putPropertyValue(propertyKey2, Boolean.FALSE);
                return;
            case 2:
                RecyclerView recyclerView = sceneGroupMediaSetGridFragment.mediaSetListView;
                PropertyKey propertyKey3 = SceneGroupMediaSetGridFragment.mediaSetListViewScrollY;
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // A missing or empty adapter stores NaN rather than 0.
                    if ((adapter != null ? adapter.getItemCount() : 0) <= 0) {
                        sceneGroupMediaSetGridFragment.putPropertyValue(propertyKey3, Float.valueOf(Float.NaN));
                        return;
                    }
                    // Only position 0 is measured; when it has no view holder the code falls
                    // through to store NaN.
                    RecyclerView.ViewHolder firstViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                    if (firstViewHolder != null) {
                        View view = firstViewHolder.itemView;
                        if (view != null) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            ViewGroup.MarginLayoutParams marginLayoutParams;
                            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                            } else {
                                marginLayoutParams = null;
                            }
                            if (marginLayoutParams != null) {
                                i = marginLayoutParams.topMargin;
                            }
                            // Distance of the first item past the list's top padding, counting its
                            // top margin. For example, padding 120, item top 40 and margin 8 give
                            // 120 - 40 + 8 = 88.
                            float paddingTop = (recyclerView.getPaddingTop() - view.getTop()) + i;
                            sceneGroupMediaSetGridFragment.putPropertyValue(propertyKey3, Float.valueOf(paddingTop));
                            return;
                        }
                    }
                }
                sceneGroupMediaSetGridFragment.putPropertyValue(propertyKey3, Float.valueOf(Float.NaN));
                return;
            default:
                RecyclerView recyclerView2 = sceneGroupMediaSetGridFragment.mediaSetListView;
                if (recyclerView2 != null) {
                    // The safe-layout insets supply the bottom padding; without a toolbar the top
                    // padding is 0.
                    Insets insets = (Insets) sceneGroupMediaSetGridFragment.getPropertyValue(Fragment.safeLayoutInsetsProperty);
                    View view2 = sceneGroupMediaSetGridFragment.toolbarContainer;
                    if (view2 != null) {
                        i = view2.getBottom();
                    }
                    int i2 = insets.bottom;
                    // The old top padding is read before setPadding so the scroll can make up the
                    // difference: old 100 and new 160 scroll by -60, keeping visible items at the
                    // same screen position.
                    int paddingTop2 = recyclerView2.getPaddingTop();
                    recyclerView2.setPadding(recyclerView2.getPaddingLeft(), i, recyclerView2.getPaddingRight(), i2);
                    recyclerView2.scrollBy(0, paddingTop2 - i);
                    // The scroll animation task is posted only after padding and scroll are
                    // applied.
                    ScheduledRunnable.tryPostNow(sceneGroupMediaSetGridFragment.scrollAnimationTask);
                    return;
                }
                return;
        }
    }
}
