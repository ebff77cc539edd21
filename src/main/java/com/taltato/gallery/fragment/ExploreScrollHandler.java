/*
 * A Function4 property listener that keeps ExploreFragment's scrolling content in step with the
 * activity's header sheet. Kind 0, from the first constructor, receives an integer top position.
 * It posts scrollGate while the header is EXPANDED, and when the fragment is not scrolling and a
 * snap is pending, it scrolls so the content top matches that position. Kind 1 reacts to sheet
 * state changes: it decides whether content should snap to the header and stores the answer in
 * hasPendingScroll, which kind 0 then reads.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.ExploreViewModel;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.collection.ObservableList;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import app.property.PropertyKey;
import app.entry.callbacks.SheetState;
import app.entry.callbacks.ViewMode;

public final class ExploreScrollHandler implements Function4 {

  public final int kind;

  public final FragmentActivity activity;

  public final ExploreFragment owner;

  @Override
  public final Object invoke(Object source, Object property, Object oldValue, Object newValue) {
    Unit result = Unit.INSTANCE;
    FragmentActivity activity = this.activity;
    ExploreFragment fragment = this.owner;
    switch(this.kind) {
      case 0:  {
        int currentTop = (Integer)newValue;
        BaseActivity baseActivity = (BaseActivity)activity;
        PropertyKey headerState = BaseActivity.headerStateProperty;
        if (baseActivity.getProperty(headerState) == SheetState.EXPANDED) {
          fragment.scrollGate.postIfAbsent(-1L);
        }

        if (!(Boolean)fragment.getProperty(ExploreFragment.IS_SCROLLING_PROPERTY)) {
          View scrollView = fragment.scrollView;
          if (scrollView != null) {
            // Content top inside the viewport is the padding minus the scroll offset; with padding
            // 200, scrollY 50 and currentTop 120, the view scrolls by 30.
            int targetTop = scrollView.getPaddingTop() - scrollView.getScrollY();
            int state = ((SheetState)baseActivity.getProperty(headerState)).ordinal();
            // The follow scroll runs only for SheetState ordinals 0 to 3 and only while kind 1 has
            // left hasPendingScroll set.
            if ((state == 0 || state == 1 || state == 2 || state == 3) && fragment.hasPendingScroll) {
              scrollView.scrollBy(0, targetTop - currentTop);
            }
          }
        }

        return result;
      }
      default: {
        SheetState state = (SheetState)newValue;
        // Ordinal 0 posts scrollGate, ordinals 1 and 2 recompute hasPendingScroll, and other
        // states leave it unchanged.
        switch(state.ordinal()) {
          case 0:
            fragment.scrollGate.postIfAbsent(-1L);
            break;
          case 1:
          case 2:  {
            boolean needScroll = false;
            View scrollView = fragment.scrollView;
            // The labeled block lets a list with no adapter break out with needScroll still false,
            // which skips the snap check.
            checkContent: {
              if (scrollView != null) {
                int targetTop = scrollView.getPaddingTop() - fragment.clampScrollY(scrollView.getScrollY());
                ExploreViewModel model = (ExploreViewModel)fragment.viewModel;
                int lastItemVisible;
                if (model != null) {
                  ObservableList sceneGroups = model.sceneGroupUpdateTrigger;
                  // lastItemVisible stays 0 whenever the view model, the list or the recycler view
                  // is missing, or the scene group list is empty.
                  if (sceneGroups != null && !sceneGroups.items.isEmpty()) {
                    RecyclerView recyclerView = fragment.exploreRecyclerView;
                    if (recyclerView != null) {
                      RecyclerView.Adapter adapter = recyclerView.getAdapter();
                      if (adapter == null) {
                        break checkContent;
                      }

                      // Offset of the list inside the scroll view, used to check whether its last item is fully shown.
                      int[] location = fragment.locationBuffer;
                      scrollView.getLocationInWindow(location);
                      int scrollViewTop = location[1];
                      recyclerView.getLocationInWindow(location);
                      int offset = location[1] - scrollViewTop;
                      ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                      ViewGroup.MarginLayoutParams params;
                      if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        params = (ViewGroup.MarginLayoutParams)layoutParams;
                      } else {
                        params = null;
                      }

                      // Example: scroll view at window y 100, list at 340 and top margin 16 give
                      // listTop 256; a last item with bottom 500 then counts as visible if the
                      // scroll view height minus bottom padding is at least 756.
                      int listTop = offset + (params != null ? params.topMargin : 0);
                      RecyclerView.ViewHolder lastHolder = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
                      if (lastHolder != null && lastHolder.itemView.getBottom() + listTop
                          <= scrollView.getHeight() - scrollView.getPaddingBottom()) {
                        lastItemVisible = 1;
                      } else {
                        lastItemVisible = 0;
                      }
                    } else {
                      lastItemVisible = 0;
                    }
                  } else {
                    lastItemVisible = 0;
                  }
                } else {
                  lastItemVisible = 0;
                }

                // Snap when the content top is no higher than the header bottom minus 10, the
                // activity is not an EntryActivity or is in EXPLORE mode, and the sheet is
                // COLLAPSING or the last list item is not fully shown.
                if (targetTop >= ((Number)((BaseActivity)activity).getProperty(BaseActivity.headerBottomProperty)).intValue() - 10
                    && (!(activity instanceof EntryActivity) || ((EntryActivity)activity).getProperty(EntryActivity.viewModeProperty) == ViewMode.EXPLORE)
                    && (state == SheetState.COLLAPSING || lastItemVisible == 0)) {
                  String logTag = fragment.getLogTag();
                  if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.tag(logTag), "Snap content to activity header");
                  }

                  OverScroller overScroller = fragment.overScroller;
                  if (overScroller != null) {
                    // A running fling animation is aborted before the snap is flagged.
                    overScroller.abortAnimation();
                  }

                  needScroll = true;
                }
              }
            }

            // Written for both handled states even when false, which clears any earlier pending
            // snap.
            fragment.hasPendingScroll = needScroll;
            break;
          }
          default:
            break;
        }

        return result;
      }
    }
  }

  /**
   * The argument order selects the kind: activity first gives kind 0, fragment first gives kind 1.
   */
  public ExploreScrollHandler(FragmentActivity activity, ExploreFragment owner) {
    this.kind = 0;
    this.activity = activity;
    this.owner = owner;
  }

  public ExploreScrollHandler(ExploreFragment owner, FragmentActivity activity) {
    this.kind = 1;
    this.owner = owner;
    this.activity = activity;
  }
}
