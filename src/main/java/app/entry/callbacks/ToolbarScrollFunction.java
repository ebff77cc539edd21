/*
 * Moves the toolbar with scroll events for an ExploreFragment (kind 0), a MediaSetGridFragment
 * (kind 1) or an EntryMediaGridFragment (any other kind). Each invoke reads the event's
 * scrollDelta. While the fragment reports scrolling, it records the direction in
 * activity.viewModeStates[index]: 1 for a positive delta, -1 otherwise. It calls
 * ToolbarAnimator.scrollToolbar with the delta and the negated scroll offset only when the
 * activity shows the expected view mode, the toolbar may be shown and a container exists. When
 * that call returns true, it publishes the toolbar bottom. ToolbarInsetsFunction later reads and
 * clears the recorded direction.
 */
package app.entry.callbacks;

import app.protobuf.ToolbarAnimator;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.EntryMediaGridFragment;
import com.taltato.gallery.fragment.ExploreFragment;
import com.taltato.gallery.fragment.MediaFragment;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.fragment.MediaSetGridFragment;
import com.taltato.gallery.fragment.SelectableMediaSetListFragment;
import com.taltato.gallery.view.ToolbarContainer;

import app.gallery.ui.MediaItemProvider;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import app.protobuf.Preconditions;

public final class ToolbarScrollFunction implements Function2 {

	public final int kind;


	public final int index;
    public final EntryActivity activity;
	public final ViewMode expected;
    public final MediaFragment fragment;


	/**
	 * The first int is the index into viewModeStates and the second selects the kind, the reverse
	 * of the field declaration order.
	 */
	public ToolbarScrollFunction(int i, int i2, ViewMode viewMode, EntryActivity entryActivity, MediaFragment mediaFragment) {
		this.kind = i2;
		this.fragment = mediaFragment;
        this.activity = entryActivity;
        this.index = i;
        this.expected = viewMode;
	}

	/**
	 * The first argument is only null-checked; every property read goes through the fragment
	 * captured at construction, which must match the kind's fragment type or the cast throws.
	 */
	@Override
    public final Object invoke(Object obj, Object obj2) {
		ExploreFragment exploreFragment;

        switch (this.kind) {

			case 0:
            	exploreFragment = (ExploreFragment)obj;
                MediaItemProvider mediaItemProvider = (MediaItemProvider)obj2;
                Preconditions.checkNotNullParameter(exploreFragment, "<unused var>");
                Preconditions.checkNotNullParameter(mediaItemProvider, "e");
                int position = ((MediaItemProvider)mediaItemProvider).scrollDelta;
                ExploreFragment exploreFragment2 = (ExploreFragment)((MediaFragment)this.fragment);
                
                exploreFragment = exploreFragment2;
                final boolean booleanValue = (boolean)((MediaFragment)exploreFragment2).getProperty(ExploreFragment.IS_SCROLLING_PROPERTY);
                if (booleanValue) {
                    // remember the scroll direction for this entry
                    EntryActivity entryActivity = (EntryActivity)this.activity;
                    final int[] viewModeStates = entryActivity.viewModeStates;
                    final int index = this.index;
                    // A delta of 0 is recorded as -1, the same as any negative delta.
                    int n = -1;
                    if (position > 0) {
                        n = 1;
                    }
                    viewModeStates[index] = n;
                }
                // The scrolling flag is read again here, and the offset handed to scrollToolbar is
                // SCROLL_Y_PROPERTY negated, so a scroll of 240 becomes -240.
                if (((EntryActivity)this.activity).getProperty(EntryActivity.viewModeProperty) == this.expected && (boolean)((MediaFragment)exploreFragment).getProperty(ExploreFragment.IS_SCROLLING_PROPERTY)) {
                    final EntryActivity activity = (EntryActivity)this.activity;
                    if (((EntryActivity)activity).shouldShowToolbar()) {
                        final ToolbarContainer toolbarContainer = (ToolbarContainer)((EntryActivity)activity).toolbarContainer;
                        // publishToolbarBottom runs only when scrollToolbar returns true.
                        if (toolbarContainer != null && ToolbarAnimator.scrollToolbar(activity, toolbarContainer, position, -((Number)((MediaFragment)exploreFragment).getProperty(ExploreFragment.SCROLL_Y_PROPERTY)).floatValue())) {
                            ((EntryActivity)activity).publishToolbarBottom();
                        }
                    }
                }
                return Unit.INSTANCE;
                

            case 1:
                MediaSetGridFragment mediaSetGridFragment = (MediaSetGridFragment)obj;
                MediaItemProvider scrollEvent = (MediaItemProvider)obj2;
                Preconditions.checkNotNullParameter(mediaSetGridFragment, "<unused var>");
                Preconditions.checkNotNullParameter(scrollEvent, "e");
                int delta = ((MediaItemProvider)scrollEvent).scrollDelta;
                MediaFragment value = (MediaSetGridFragment)this.fragment;
                // For the media-set grid, scrollingMediaSetListViewProperty serves as the
                // scrolling flag for both recording and the later guard.
                boolean isScrolling = (boolean)value.getProperty(MediaSetGridFragment.scrollingMediaSetListViewProperty);
                if (isScrolling) {
                    EntryActivity entryActivity = this.activity;
                    int[] viewModeStates = entryActivity.viewModeStates;
                    int index = this.index;
                    int n = -1;
                    if (delta > 0) {
                        n = 1;
                    }
                    viewModeStates[index] = n;
                }
                if (((EntryActivity)this.activity).getProperty(EntryActivity.viewModeProperty) != this.expected) return Unit.INSTANCE;
                // Selection mode blocks toolbar movement but not the direction recording above,
                // which has already happened by this point.
                if ((boolean)value.getProperty(SelectableMediaSetListFragment.isSelectionMode)) { return Unit.INSTANCE; }
                if (!(boolean)value.getProperty(MediaSetGridFragment.scrollingMediaSetListViewProperty)) { return Unit.INSTANCE; }
                if (!((EntryActivity)this.activity).shouldShowToolbar()) { return Unit.INSTANCE; }
                ToolbarContainer toolbarContainer = ((EntryActivity)this.activity).toolbarContainer;
                if (toolbarContainer == null) { return Unit.INSTANCE; }
                // The offset comes from mediaSetListViewScrollYProperty, negated before it is
                // passed.
                if (ToolbarAnimator.scrollToolbar(this.activity, toolbarContainer, delta, -((Number)value.getProperty(MediaSetGridFragment.mediaSetListViewScrollYProperty)).floatValue())) {
                    ((EntryActivity)this.activity).publishToolbarBottom();
                }
            	return Unit.INSTANCE;

            default:
            	MediaGridFragment mediaGridFragment = (MediaGridFragment)obj;
                MediaItemProvider mediaRegionRecyclerView = (MediaItemProvider)obj2;
                Preconditions.checkNotNullParameter(mediaGridFragment, "<unused var>");
                Preconditions.checkNotNullParameter(mediaRegionRecyclerView, "e");
                int b2 = ((MediaItemProvider)mediaRegionRecyclerView).scrollDelta;
                MediaFragment mediaGridFragment2 = (EntryMediaGridFragment)this.fragment;
                // In this branch fastScrollCancelState serves as the scrolling flag, both for
                // recording the direction and as the last property guard.
                boolean b3 = (boolean)mediaGridFragment2.getProperty(MediaGridFragment.fastScrollCancelState);
                if (b3) {
                    EntryActivity entryActivity3 = this.activity;
                    int[] viewModeStates2 = entryActivity3.viewModeStates;
                    int n2 = this.index;
                    int n3 = -1;
                    if (b2 > 0) {
                        n3 = 1;
                    }
                    viewModeStates2[n2] = n3;
                }
                if (((EntryActivity)this.activity).getProperty(EntryActivity.viewModeProperty) != this.expected) return Unit.INSTANCE;
                // Toolbar movement is skipped while the fast scroller is enabled or fast scrolling
                // is under way; both checks come after the direction has been stored.
                if ((boolean)mediaGridFragment2.getProperty(MediaGridFragment.FastScrollerEnabledKey)) { return Unit.INSTANCE; }
                if ((boolean)mediaGridFragment2.getProperty(MediaGridFragment.fastScrollingState)) { return Unit.INSTANCE; }
                if (!(boolean)mediaGridFragment2.getProperty(MediaGridFragment.fastScrollCancelState)) { return Unit.INSTANCE; }
                if (!((EntryActivity)this.activity).shouldShowToolbar()) { return Unit.INSTANCE; }
                ToolbarContainer mediaRegionRecyclerView3 = ((EntryActivity)this.activity).toolbarContainer;
                if (mediaRegionRecyclerView3 == null) { return Unit.INSTANCE; }
                // The offset passed is MEDIA_LIST_TOP_OFFSET negated, matching how the other
                // branches negate their scroll offsets.
                if (ToolbarAnimator.scrollToolbar(this.activity, mediaRegionRecyclerView3, b2, -((Number)mediaGridFragment2.getProperty(MediaGridFragment.MEDIA_LIST_TOP_OFFSET)).floatValue())) {
                    ((EntryActivity)this.activity).publishToolbarBottom();
                }

                return Unit.INSTANCE;
                
        }
    }
}
