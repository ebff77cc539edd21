/*
 * A property-change callback for a media set grid fragment, with behavior selected by type. Types
 * 0 and 1 set scaleThreshold to a quarter of the smaller of the new Integer value and the window
 * width or height. Any other type treats the new value as a scroll distance. When the fragment is
 * resumed, not selecting, not already scrolling its list, not expanding and showing the media set
 * grid, it scrolls the list so that its first item's top sits that distance plus the top inset
 * from the list's top. How it applies the correction depends on the header state.
 */
package com.taltato.gallery.fragment;

import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.entry.callbacks.SheetState;
import app.gallery.filter.ViewMode;
import app.property.PropertyKey;
import app.event.AppPrefs;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.protobuf.Preconditions;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;

public final class MediaSetGridScrollAdjuster implements Function4 {

    public final int type;
    public final MediaSetGridFragment fragment;
    public final FragmentActivity activity;

    public MediaSetGridScrollAdjuster(MediaSetGridFragment fragment, FragmentActivity activity, int type) {
        this.type = type;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object activity, Object property, Object oldValue, Object rawNewValue) {
        Unit unit = Unit.INSTANCE;
        FragmentActivity activity_placeholder = this.activity;
        MediaSetGridFragment fragment = this.fragment;
        int type = this.type;

        BaseActivity activityInstance = (BaseActivity) activity;
        PropertyKey keyRef = (PropertyKey) property;
        ((Integer) oldValue).getClass();
        Integer scrollValue = (Integer) rawNewValue;

        switch (type) {
            case 0:
                int alignmentVal = scrollValue;
                AppPrefs targetKey = MediaSetGridFragment.mediaSetListViewScrolledTag;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                // Example: a width of 720 and a new value of 1000 give 720 * 0.25 = 180.0.
                fragment.scaleThreshold = Math.min(((Number) ((BaseActivity) activity_placeholder).getProperty(BaseActivity.windowWidthProperty)).intValue(), alignmentVal) * 0.25f;
                return unit;
            case 1:
                int alignmentVal2 = scrollValue;
                AppPrefs targetKey2 = MediaSetGridFragment.mediaSetListViewScrolledTag;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                fragment.scaleThreshold = Math.min(alignmentVal2,
                        ((Number) ((BaseActivity) activity_placeholder).getProperty(BaseActivity.windowHeightProperty)).intValue()) * 0.25f;
                return unit;
            default:
                int scrollDistance = scrollValue;
                AppPrefs targetKey3 = MediaSetGridFragment.mediaSetListViewScrolledTag;
                Preconditions.checkNotNull(keyRef, "<unused var>");
                // In an EntryActivity the adjustment runs only in MEDIA_SET_GRID view mode; any
                // other host activity skips that check.
                if (((Boolean) fragment.getProperty(Fragment.resumedProperty)).booleanValue()
                        && !((Boolean) fragment.getProperty(SelectableMediaSetListFragment.isSelectionMode)).booleanValue()
                        && !((Boolean) fragment.getProperty(MediaSetGridFragment.scrollingMediaSetListViewProperty)).booleanValue()
                        && (!(activity_placeholder instanceof EntryActivity)
                        || ((EntryActivity) activity_placeholder).getProperty(EntryActivity.viewModeProperty) == app.entry.callbacks.ViewMode.MEDIA_SET_GRID)) {
                    if (!fragment.isExpanding) {
                        PropertyKey viewModeKey = MediaSetGridFragment.viewModeProperty;
                        RecyclerView recyclerView = fragment.getMediaSetListView((ViewMode) fragment.getProperty(viewModeKey));
                        if (recyclerView != null) {
                            // This returns null when the first adapter item has no attached
                            // holder, for example after it has scrolled away, and the list is then
                            // left untouched.
                            ViewHolder firstViewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                            if (firstViewHolder != null) {
                                int countFromZero = ((ViewMode) fragment.getProperty(viewModeKey)).ordinal();
                                // mediaSetListPaddings is indexed by view mode ordinal, so it
                                // needs a slot for each mode. An empty slot counts as a top inset
                                // of 0.
                                Insets insetsStruct = fragment.mediaSetListPaddings[countFromZero];
                                int insetsTop = insetsStruct != null ? insetsStruct.top : 0;

                                View itemView = firstViewHolder.itemView;
                                int topPx = itemView.getTop();
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

                                ViewGroup.MarginLayoutParams marginLp = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
                                // Subtracting the top margin measures from the item's outer margin
                                // edge instead of its view top.
                                int netTopPx = topPx - (marginLp != null ? marginLp.topMargin : 0);

                                SheetState headerProp = (SheetState) ((BaseActivity) activity_placeholder).getProperty(BaseActivity.headerStateProperty);
                                // This throws NullPointerException when the activity has no header
                                // state.
                                headerProp.getClass();

                                // While the header is collapsing or collapsed, the list only
                                // scrolls forward. With netTopPx 280, scrollDistance 100 and
                                // insetsTop 48, the check 280 >= 148 holds, so the list scrolls by
                                // 132; with netTopPx 120 it stays put.
                                if ((headerProp == SheetState.COLLAPSING || headerProp == SheetState.COLLAPSED) && netTopPx >= scrollDistance + insetsTop) {
                                    recyclerView.scrollBy(0, (netTopPx - scrollDistance) - insetsTop);
                                }
                                else if ((headerProp == SheetState.EXPANDING || headerProp == SheetState.EXPANDED) && fragment.isInitialized) {
                                    recyclerView.scrollBy(0, (netTopPx - scrollDistance) - insetsTop);
                                }
                            }
                        }
                    }
                }
                return unit;
        }
    }
}
