/*
 * Holds several small UI jobs for an explore fragment in one Runnable and picks the job by the id
 * given at construction. Ids 0 and 3 show or hide a pair of views. They check whether one of the
 * view model's group lists has items and whether the read-media permission flag is set. Id 1
 * decides whether the header title shows one of two messages. Id 2 recomputes scroll view and
 * title padding from the activity's header and footer positions. Id 4 and every other id clear a
 * scrolling flag on the fragment.
 */
package com.taltato.gallery.fragment;

import android.graphics.Insets;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import app.core.BaseComponent;
import app.core.PermissionFlags;
import app.entry.callbacks.SheetState;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.ExploreViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import app.event.AppPrefs;
import app.collection.ObservableList;

/**
 * The fragment is held in a final field, so a queued instance keeps that fragment reachable until
 * it runs or is dropped.
 */
public final class ExploreVisibilityRunnable implements Runnable {
    /**
     * Ids 0 to 4 have their own branches; any other value runs the default branch.
     */
    public final int id;
    public final ExploreFragment fragment;

    public ExploreVisibilityRunnable(ExploreFragment exploreFragment, int i) {
        this.id = i;
        this.fragment = exploreFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ExploreFragment fragment = this.fragment;
        switch (this.id) {
            case 0:
                AppPrefs prefs = ExploreFragment.SCROLLED_PROPERTY;
                ExploreViewModel exploreViewModel = (ExploreViewModel) fragment.viewModel;
                if (exploreViewModel != null) {
                    ObservableList faceGroups = exploreViewModel.faceGroupUpdateTrigger;
                    // All three must hold to show the views: the face list is non-null, it is
                    // non-empty, and the permission property on the holder's value is true.
                    if (faceGroups != null && !faceGroups.items.isEmpty() && ((Boolean) ((BaseComponent) fragment.viewModelHolder.getValue()).getProperty(PermissionFlags.FLAGS.readMediaGranted)).booleanValue()) {
                        View view = fragment.headerButton;
                        if (view != null) {
                            view.setVisibility(0);
                        }
                        View view2 = fragment.mediaSetContainer;
                        if (view2 != null) {
                            view2.setVisibility(0);
                            // Nothing follows the switch, so break and return end run() the same
                            // way.
                            break;
                        }
                        return;
                    }
                }
                // Reached when any condition fails, including a null view model; both views become
                // GONE (8).
                View view3 = fragment.headerButton;
                if (view3 != null) {
                    view3.setVisibility(8);
                }
                View view4 = fragment.mediaSetContainer;
                if (view4 != null) {
                    view4.setVisibility(8);
                    break;
                }
                return;
            case 1:
                TextView textView = fragment.headerTitle;
                if (textView != null) {
                    ExploreViewModel exploreViewModel2 = (ExploreViewModel) fragment.viewModel;
                    if (exploreViewModel2 == null) {
                        return;
                    }
                    // The title can show only when both the face and scene lists are empty and
                    // permission is granted; any other state falls through to hiding it.
                    if (exploreViewModel2.faceGroupUpdateTrigger.items.isEmpty()) {
                        ObservableList observableList = exploreViewModel2.sceneGroupUpdateTrigger;
                        if (observableList.items.isEmpty() && ((Boolean) ((BaseComponent) fragment.viewModelHolder.getValue()).getProperty(PermissionFlags.FLAGS.readMediaGranted)).booleanValue()) {
                            // Before the first sync completes, the message waits until 1000 ms
                            // after the fragment's creationTime. If the fragment was created 400
                            // ms ago, remainingDelay is 600 and the gate is posted with 600. If it
                            // was created 1200 ms ago, the value is -200 and the text shows at
                            // once.
                            if (!((Boolean) exploreViewModel2.getProperty(MediaViewModel.isFirstMediaSynchronizationCompletedProperty)).booleanValue()) {
                                long remainingDelay = 1000 - (SystemClock.elapsedRealtime() - fragment.creationTime);
                                if (remainingDelay <= 0) {
                                    textView.setText(2131886210);
                                    textView.setVisibility(0);
                                    break;
                                } else {
                                    // Returns without changing the title's text or visibility.
                                    fragment.mediaLoadGate.postIfAbsent(remainingDelay);
                                    return;
                                }
                            } else {
                                // Once the first sync has completed, a different string is shown
                                // with no delay.
                                textView.setText(2131886211);
                                textView.setVisibility(0);
                                break;
                            }
                        }
                    }
                    textView.setVisibility(8);
                    return;
                }
                return;
            case 2:
                AppPrefs prefs2 = ExploreFragment.SCROLLED_PROPERTY;
                androidx.fragment.app.FragmentActivity activity = fragment.getActivity();
                BaseActivity baseActivity = activity instanceof BaseActivity ? (BaseActivity) activity : null;
                // Padding is recomputed only when the host activity is a BaseActivity whose header
                // state is EXPANDED; otherwise this branch changes nothing.
                if (baseActivity != null && baseActivity.getProperty(BaseActivity.headerStateProperty) == SheetState.EXPANDED) {
                    View scrollView = fragment.scrollView;
                    if (scrollView != null) {
                        Insets insets = (Insets) fragment.getPropertyValue(Fragment.safeLayoutInsetsProperty);
                        int headerBottom = ((Number) baseActivity.getProperty(BaseActivity.headerBottomProperty)).intValue();
                        // The larger side inset is applied to both sides, so left 0 and right 48
                        // give 48 on each side.
                        int sidePadding = Math.max(insets.left, insets.right);
                        int bottomPadding = 0;
                        if (baseActivity instanceof EntryActivity) {
                            // For an EntryActivity the bottom padding is the space below the
                            // footer's top edge, e.g. window height 2000 minus footer top 1850
                            // gives 150.
                            bottomPadding = ((Number) baseActivity.getProperty(BaseActivity.windowHeightProperty)).intValue() - ((Number) baseActivity.getProperty(BaseActivity.footerTopProperty)).intValue();
                        } else if (((Boolean) fragment.getPropertyValue(Fragment.fullSizeNavigationBarProperty)).booleanValue() && ((Boolean) fragment.getPropertyValue(Fragment.horizontalNavigationBarProperty)).booleanValue()) {
                            // Other activities pad by the navigation bar size only when that bar
                            // is both full-size and horizontal; otherwise the bottom padding stays
                            // 0.
                            bottomPadding = ((Number) fragment.getPropertyValue(Fragment.navigationBarSizeProperty)).intValue();
                        }
                        // Read before setPadding, because the scroll correction below needs the
                        // old top value.
                        int paddingTop = scrollView.getPaddingTop();
                        scrollView.setPadding(sidePadding, headerBottom, sidePadding, bottomPadding);
                        // Scrolling by the change in top padding keeps the visible content in
                        // place, e.g. padding 100 to 160 scrolls by 60.
                        scrollView.scrollBy(0, headerBottom - paddingTop);
                        TextView textView2 = fragment.headerTitle;
                        if (textView2 != null) {
                            // The title takes the same top and bottom padding as the scroll view
                            // but no side padding.
                            textView2.setPadding(0, headerBottom, 0, bottomPadding);
                            break;
                        }
                    }
                }
                break;
            case 3:
                AppPrefs prefs3 = ExploreFragment.SCROLLED_PROPERTY;
                ExploreViewModel exploreViewModel3 = (ExploreViewModel) fragment.viewModel;
                if (exploreViewModel3 != null) {
                    ObservableList observableList2 = exploreViewModel3.sceneGroupUpdateTrigger;
                    // Same checks as id 0, but on the scene list, and they drive the scroll-to-top
                    // button and the recycler view.
                    if (observableList2 != null && !observableList2.items.isEmpty() && ((Boolean) ((BaseComponent) fragment.viewModelHolder.getValue()).getProperty(PermissionFlags.FLAGS.readMediaGranted)).booleanValue()) {
                        View view5 = fragment.scrollToTopButton;
                        if (view5 != null) {
                            view5.setVisibility(0);
                        }
                        View view6 = fragment.exploreRecyclerView;
                        if (view6 != null) {
                            view6.setVisibility(0);
                            break;
                        }
                        return;
                    }
                }
                View view7 = fragment.scrollToTopButton;
                if (view7 != null) {
                    view7.setVisibility(8);
                }
                View view8 = fragment.exploreRecyclerView;
                if (view8 != null) {
                    // The recycler is hidden with INVISIBLE (4), not GONE, so it keeps its layout
                    // space while the button beside it is removed.
                    view8.setVisibility(4);
                    break;
                }
                return;
            case 4:
                // Clears the user-scrolling flag.
                fragment.putPropertyValue(ExploreFragment.IS_USER_SCROLLING_PROPERTY, Boolean.FALSE);
                break;
            default:
                // Handles id 5 and any id above it by clearing the general scrolling flag.
                fragment.putPropertyValue(ExploreFragment.IS_SCROLLING_PROPERTY, Boolean.FALSE);
                break;
        }
    }
}
