/*
 * Decides whether to snap the toolbar hidden or show it again when a tracked fragment property
 * changes, for an ExploreFragment (kind 0) or a MediaSetGridFragment (any other kind). It acts
 * only when the fourth argument is false, and only while the activity's view mode is the expected
 * one. It measures how far the content can still scroll below and how far it has scrolled from the
 * top. It passes both measurements, with the direction stored in activity.viewModeStates[index],
 * to ToolbarAnimator.shouldSnapToggle, then clears that slot to 0. ToolbarScrollFunction writes
 * the same slot while scrolling.
 */
package app.entry.callbacks;

import app.protobuf.ToolbarAnimator;
import app.protobuf.ViewScrollHelper;

import app.gallery.filter.ViewMode;

import android.graphics.Insets;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.property.PropertyKey;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.ExploreFragment;
import com.taltato.gallery.fragment.MediaFragment;
import com.taltato.gallery.fragment.MediaSetGridFragment;
import com.taltato.gallery.view.ToolbarContainer;

import kotlin.Unit;

import kotlin.jvm.functions.Function4;

import app.protobuf.Preconditions;

public final class ToolbarInsetsFunction implements Function4 {

	public final int kind;

	public final EntryActivity activity;
    public final app.entry.callbacks.ViewMode expected;
    public final int index;
    public final MediaFragment fragment;


	/**
	 * The first int is the slot in activity.viewModeStates and the second picks the branch. The
	 * fragment must be an ExploreFragment for kind 0 and a MediaSetGridFragment otherwise, or the
	 * casts in invoke fail.
	 */
	public ToolbarInsetsFunction(int i, int i2, app.entry.callbacks.ViewMode viewMode, EntryActivity entryActivity, MediaFragment mediaFragment) {
		this.kind = i2;
		this.activity = entryActivity;
        this.expected = viewMode;
        this.index = i;
        this.fragment = mediaFragment;
	}

	/**
	 * Arguments are the fragment, the changed PropertyKey and two Booleans. The third is unboxed
	 * and its value discarded, so a null there still throws NullPointerException.
	 */
	@Override
	public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {

		float scrollMetric = Float.NaN;
        ExploreFragment exploreFragment;

        switch (this.kind) {
        	case 0:
            	exploreFragment = (ExploreFragment)obj;
                PropertyKey key = (PropertyKey)obj2;
                ((Boolean)obj3).booleanValue();
                boolean isActive = (Boolean)obj4;
                Preconditions.checkNotNullParameter(key, "<unused var>");
                // The view-mode check uses reference equality, so it matches only when the
                // activity's property holds the very instance stored in expected.
                if ((this.activity).getProperty(EntryActivity.viewModeProperty) == this.expected && !isActive) {
                    ToolbarContainer toolbarContainer = this.activity.toolbarContainer;
                    int[] viewModeStates = this.activity.viewModeStates;
                    if (toolbarContainer != null) {
                        final ExploreFragment exploreFragment2 = (ExploreFragment)this.fragment;
                        Preconditions.checkNotNull(exploreFragment2);
                        View scrollView = exploreFragment2.scrollView;
                        View scrollContent;
                        // remaining distance to the bottom of the content
                        if (scrollView != null && (scrollContent = exploreFragment2.scrollContent) != null) {
                            final int scrollPosition = exploreFragment2.clampScrollY(scrollView.getScrollY());
                            // The viewport height excludes top and bottom padding. For example,
                            // content height 2000, view height 800 with 50 padding on each side
                            // and a clamped scrollY of 1000 give 2000 - 700 - 1000 = 300, and any
                            // negative result is floored at 0.
                            scrollMetric = Math.max(0, scrollContent.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom()) - scrollPosition);
                        } else {
                            scrollMetric = Float.NaN;
                        }
                        Preconditions.checkNotNull(exploreFragment2);
                        View scrollView2 = exploreFragment2.scrollView;
                        // The second measurement is the clamped scroll offset from the top. It is
                        // NaN when the scroll view is absent, so shouldSnapToggle receives NaN for
                        // any missing measurement.
                        final float scrollMetric2 = scrollView2 != null ? exploreFragment2.clampScrollY(scrollView2.getScrollY()) : Float.NaN;
                        
                        // When shouldSnapToggle returns true, the toolbar is hidden with a
                        // ToolbarLayoutListener of kind 5; otherwise updateToolbarVisibility(true)
                        // runs.
                        if (ToolbarAnimator.shouldSnapToggle(this.activity, toolbarContainer, viewModeStates[this.index], scrollMetric, scrollMetric2)) {
                            ToolbarContainer.setShown(toolbarContainer, false, new ToolbarLayoutListener(this.activity, 5), 1);
                        }
                        else {
                            this.activity.updateToolbarVisibility(true);
                        }
                    }                    
                    // In kind 0, the stored direction is reset only when the view mode matched and
                    // the flag was false, even if the toolbar container was null.
                    viewModeStates[this.index] = 0;
                }
                return Unit.INSTANCE;

            default:
            	MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment)obj;
                PropertyKey changedKey = (PropertyKey)obj2;
                ((Boolean)obj3).booleanValue();
                boolean settled = (Boolean)obj4;
                Preconditions.checkNotNullParameter(changedKey, "<unused var>");
                // Unlike kind 0, this branch resets the stored direction whenever the flag is
                // false, whether or not the view mode matches.
                if (!settled) {
                    Object currentViewMode = this.activity.getProperty(EntryActivity.viewModeProperty);
                    int[] viewModeStates = this.activity.viewModeStates;
                    if (currentViewMode == this.expected) {
                        ToolbarContainer toolbarContainer = this.activity.toolbarContainer;
                        if (toolbarContainer != null) {
                            MediaSetGridFragment gridFragment = (MediaSetGridFragment)this.fragment;
                            Preconditions.checkNotNull(gridFragment);
                            final ViewMode viewMode = (ViewMode)gridFragment.getProperty(MediaSetGridFragment.viewModeProperty);
                            
                            final RecyclerView mediaSetListView = gridFragment.getMediaSetListView(viewMode);
                            Insets[] viewInsets = gridFragment.mediaSetListPaddings;
                            float bottomMetric;
                            if (mediaSetListView != null) {
                                final float bottomOffset = ViewScrollHelper.getScrollOffsetBottom(mediaSetListView);
                                Insets insets = viewInsets[viewMode.ordinal()];
                                final int bottom = (insets == null) ? 0 : insets.bottom;
                                // Insets only change the result when negative. With an offset of
                                // 100, min(0, 24) is 0 and the result stays 100, while a bottom
                                // inset of -20 makes it 120. A missing Insets entry for the mode
                                // counts as 0.
                                bottomMetric = bottomOffset - Math.min(0, bottom);
                            }
                            else { bottomMetric = Float.NaN; }
                            Preconditions.checkNotNull(gridFragment);
                            // The grid's view mode is read again and its list view looked up again
                            // for the top measurement; if that list is null, scrollMetric keeps
                            // its NaN start value.
                            final ViewMode viewMode2 = (ViewMode)gridFragment.getProperty(MediaSetGridFragment.viewModeProperty);
                            
                            final RecyclerView mediaSetListView2 = gridFragment.getMediaSetListView(viewMode2);
                            if (mediaSetListView2 != null) {
                                final float topOffset = ViewScrollHelper.getScrollOffsetTop(mediaSetListView2);
                                Insets insets = viewInsets[viewMode2.ordinal()];
                                final int top = (insets == null) ? 0 : insets.top;
                                scrollMetric = topOffset - Math.min(0, top);
                            }
                            // Hiding uses a ToolbarLayoutListener of kind 4 here, against kind 5
                            // in the explore branch.
                            if (ToolbarAnimator.shouldSnapToggle(this.activity, toolbarContainer, viewModeStates[this.index], bottomMetric, scrollMetric)) {
                                ToolbarContainer.setShown(toolbarContainer, false, new ToolbarLayoutListener(this.activity, 4), 1);
                            }
                            else {
                                this.activity.updateToolbarVisibility(true);
                            }
                        }
                    }
                    viewModeStates[this.index] = 0;
            	}
            	return Unit.INSTANCE;
        }
    }
}
