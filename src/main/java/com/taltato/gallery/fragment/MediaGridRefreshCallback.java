/*
 * Implements five four-argument callbacks on one MediaGridFragment, chosen by index, each
 * receiving an owner object, a PropertyKey and two values of the same type. Index 0 (calendar
 * dates) and index 1 (time zones) dispose the fragment's resources through disposeAll, with index
 * 0 also passing SearchMatchPredicate(2) to forEachMediaListView. Indexes 2 and 3 react to Integer
 * values by invalidating views so they redraw, and the default branch cancels touch dispatch when
 * its last Boolean is true. Each returns Unit.INSTANCE.
 */
package com.taltato.gallery.fragment;

import android.icu.util.TimeZone;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.view.ThumbnailView;

import app.util.StringFormatter;
import app.event.AppPrefs;
import app.gallery.filter.SearchMatchPredicate;
import app.gallery.filter.ViewMode2;
import app.property.PropertyKey;
import app.collection.CalendarDate;
import app.gallery.ui.MediaGridViewHolder;
import app.gallery.ui.ViewItemHolder;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import kotlin.Unit;
import java.util.Iterator;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;

public final class MediaGridRefreshCallback implements Function4 {
    /**
     * Values other than 0 to 3 all take the touch branch.
     */
    public final int index;
    public final MediaGridFragment fragment;

    public MediaGridRefreshCallback(MediaGridFragment mediaGridFragment, int index) {
        this.index = index;
        this.fragment = mediaGridFragment;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        switch (this.index) {
            case 0:
                GalleryApplication application = (GalleryApplication) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                CalendarDate calendarDate = (CalendarDate) obj3;
                CalendarDate calendarDate2 = (CalendarDate) obj4;
                AppPrefs prefs = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                Preconditions.checkNotNullParameter(calendarDate, "<unused var>");
                Preconditions.checkNotNullParameter(calendarDate2, "<unused var>");
                // disposeAll runs before the list views are visited, so that pass sees the
                // fragment after disposal.
                this.fragment.disposeAll();
                this.fragment.forEachMediaListView(new SearchMatchPredicate(2));
                return Unit.INSTANCE;
            case 1:
                GalleryApplication application2 = (GalleryApplication) obj;
                PropertyKey propertyKey2 = (PropertyKey) obj2;
                TimeZone timeZone = (TimeZone) obj3;
                TimeZone timeZone2 = (TimeZone) obj4;
                AppPrefs prefs2 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(propertyKey2, "<unused var>");
                // Unlike index 0, a time zone change only disposes and does not visit the list
                // views.
                this.fragment.disposeAll();
                return Unit.INSTANCE;
            case 2:
                BaseActivity activity = (BaseActivity) obj;
                PropertyKey propertyKey3 = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                ((Integer) obj4).getClass();
                AppPrefs prefs3 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(propertyKey3, "<unused var>");
                MediaGridFragment mediaGridFragment = this.fragment;
                mediaGridFragment.getClass();
                // Walks every ViewMode2 entry and uses its ordinal as an index into
                // mediaListViews, so that array needs at least as many slots as there are entries;
                // null slots are skipped.
                EnumEntries enumEntries = ViewMode2.ENTRIES;
                Iterator iterator = StringFormatter.iteratorOf(enumEntries, enumEntries);
                while (iterator.hasNext()) {
                    RecyclerView recyclerView = mediaGridFragment.mediaListViews[((ViewMode2) iterator.next()).ordinal()];
                    if (recyclerView != null) {
                        int childCount = recyclerView.getChildCount();
                        // Only attached children are visited; invalidate marks each view for
                        // redraw without rebinding its data, so the holders keep their current
                        // content.
                        for (int i = 0; i < childCount; i++) {
                            ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                            if (viewHolder != null) {
                                if (viewHolder instanceof MediaGridViewHolder) {
                                    MediaGridViewHolder mediaGridViewHolder = (MediaGridViewHolder) viewHolder;
                                    mediaGridViewHolder.thumbnailView.invalidate();
                                    // Stack thumbnail slots may be null and are skipped.
                                    for (ThumbnailView thumbnailView : mediaGridViewHolder.stackThumbnails) {
                                        if (thumbnailView != null) {
                                            thumbnailView.invalidate();
                                        }
                                    }
                                } else if (viewHolder instanceof ViewItemHolder) {
                                    ((ViewItemHolder) viewHolder).contentView.invalidate();
                                }
                            }
                        }
                    }
                }
                // The transition view is redrawn as well, once per call, outside the per-view-mode
                // loop.
                View view2 = mediaGridFragment.mediaTransitionView;
                if (view2 != null) {
                    view2.invalidate();
                }
                return Unit.INSTANCE;
            case 3:
                BaseActivity activity2 = (BaseActivity) obj;
                PropertyKey propertyKey4 = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                ((Integer) obj4).getClass();
                AppPrefs prefs4 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(propertyKey4, "<unused var>");
                // Index 3 redraws only the container, not the individual thumbnails as index 2
                // does.
                View view3 = this.fragment.mediaListContainer;
                if (view3 != null) {
                    view3.invalidate();
                }
                return Unit.INSTANCE;
            default:
                EntryActivity entryActivity = (EntryActivity) obj;
                PropertyKey propertyKey5 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean isEnabled = (Boolean) obj4;
                AppPrefs prefs5 = MediaGridFragment.mediaListKey;
                Preconditions.checkNotNullParameter(propertyKey5, "<unused var>");
                if (isEnabled) {
                    this.fragment.cancelDispatchingTouchEvent();
                }
                return Unit.INSTANCE;
        }
    }
}
