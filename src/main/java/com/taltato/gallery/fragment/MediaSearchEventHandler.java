/*
 * Routes two-argument callbacks for a MediaSearchFragment through one class, with classId, set at
 * construction, picking the branch of invoke and every branch returning Unit. The branches do five
 * jobs: refilter keyword suggestions, post the fragment's suggestion timer, or watch
 * suggested-keyword list changes and queue a classId-4 instance of itself through postAction. The
 * other two refresh the first media row for a view mode, or flip the stored sort direction and
 * push it to each header holder. All branches read state held on the shared fragment, so they act
 * on whatever the fragment holds at call time.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;

import java.util.AbstractCollection;

import app.collection.ChangeAwareList;
import app.collection.ListChange;
import app.collection.ObservableList;
import app.gallery.filter.MediaItemKey;
import app.gallery.filter.ViewMode2;
import app.media2.SortOrder;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;
import app.event.ListChangeInfo;
import app.util.StringFormatter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class MediaSearchEventHandler implements Function2 {
    /**
     * Selects the invoke branch: 0 to 4 have their own cases and any other value takes the
     * sort-direction branch.
     */
    public final int classId;
    public final MediaSearchFragment fragment;

    public MediaSearchEventHandler(
            MediaSearchFragment mediaSearchFragment, int i) {
        this.classId = i;
        this.fragment = mediaSearchFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        MediaSearchFragment fragment = this.fragment;
        switch (this.classId) {
            case 0:
                // The casts run before the parameter checks, so a wrong argument type fails with
                // ClassCastException before any null check is reached.
                MediaSearchViewModel searchViewModel = (MediaSearchViewModel) obj;
                ListChangeInfo listChangeInfo = (ListChangeInfo) obj2;
                PropertyKey propertyKey = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(searchViewModel, "<unused var>");
                Intrinsics.checkNotNullParameter(listChangeInfo, "<unused var>");
                SearchSuggestionAdapter searchSuggestionAdapter = fragment.keywordSuggestionAdapter;
                String str;
                // When the keyword data changes, the last suggestion filter is applied again. This
                // only happens if the adapter exists, a last constraint is stored and kotlin.text.StringsKt.isBlank
                // rejects it.
                if (searchSuggestionAdapter != null && (str = searchSuggestionAdapter.lastConstraint) != null && !kotlin.text.StringsKt.isBlank(str)) {
                    searchSuggestionAdapter.filter(searchSuggestionAdapter.lastConstraint);
                    return unit;
                }
                return unit;
            case 1:
                ChangeAwareList changeAwareList = (ChangeAwareList) obj;
                ListChange listChange = (ListChange) obj2;
                PropertyKey propertyKey2 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(changeAwareList, "<unused var>");
                Intrinsics.checkNotNullParameter(listChange, "<unused var>");
                // Ignores what the change was and only runs the fragment's suggestion timer
                // through the static tryPostNow helper; classId 2 below does the same.
                ScheduledRunnable.tryPostNow(fragment.suggestionTimer);
                return unit;
            case 2:
                ChangeAwareList changeAwareList2 = (ChangeAwareList) obj;
                ListChange listChange2 = (ListChange) obj2;
                PropertyKey propertyKey3 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(changeAwareList2, "<unused var>");
                Intrinsics.checkNotNullParameter(listChange2, "<unused var>");
                ScheduledRunnable.tryPostNow(fragment.suggestionTimer);
                return unit;
            case 3:
                ChangeAwareList changeAwareList3 = (ChangeAwareList) obj;
                ListChange listChange3 = (ListChange) obj2;
                PropertyKey propertyKey4 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(changeAwareList3, "<unused var>");
                Intrinsics.checkNotNullParameter(listChange3, "e");
                // Nothing happens until the fragment has a search view model with a
                // suggested-keywords list.
                MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) fragment.viewModel;
                ObservableList observableList;
                if (mediaSearchViewModel == null
                        || (observableList = mediaSearchViewModel.suggestedKeywords) == null) {
                    return unit;
                }
                // The change type's ordinal decides whether a refresh is queued: ordinal 0 needs
                // the change count to equal the list's current size, ordinal 2 needs the list to
                // be empty when checked, ordinal 7 always qualifies, and every other ordinal
                // returns early. For example, ordinal 0 with count 5 and size 5 queues it, while
                // count 3 and size 5 does not.
                int ordinal = listChange3.type.ordinal();
                AbstractCollection collection = observableList.items;
                if (ordinal != 0) {
                    if (ordinal != 2 ? ordinal != 7 : !collection.isEmpty()) {
                        return unit;
                    }
                } else {
                    int size = collection.size();
                    if (listChange3.count != size) {
                        return unit;
                    }
                }
                // The refresh is not done inline; a new classId-4 handler is handed to the
                // fragment's postAction.
                fragment.postAction(new MediaSearchEventHandler(fragment, 4));
                return unit;
            case 4:
                ViewMode2 viewMode = (ViewMode2) obj;
                RecyclerView mediaListView = (RecyclerView) obj2;
                PropertyKey propertyKey5 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(viewMode, "viewMode");
                Intrinsics.checkNotNullParameter(mediaListView, "mediaListView");
                // columnRanges is indexed by the view mode's ordinal; a null slot or an empty list
                // gives no first element and skips the refresh.
                ChangeAwareList changeAwareList4 = fragment.columnRanges[viewMode.ordinal()];
                Object first = changeAwareList4 != null ? kotlin.collections.CollectionsKt.firstOrNull(changeAwareList4) : null;
                // Only when the first entry is a MediaItemKey is adapter position 0 marked
                // changed, one item with a null payload, so that row is fully rebound.
                if (first instanceof MediaItemKey) {
                    RecyclerView.Adapter adapter = mediaListView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemRangeChanged(0, 1, null);
                    }
                }
                return unit;
            default:
                MediaSearchHeaderHolder headerHolder = (MediaSearchHeaderHolder) obj;
                SortOrder direction = (SortOrder) obj2;
                PropertyKey propertyKey6 = MediaSearchFragment.searchFocusedProperty;
                Intrinsics.checkNotNullParameter(headerHolder, "<unused var>");
                Intrinsics.checkNotNullParameter(direction, "sortDirection");
                MediaSearchViewModel mediaSearchViewModel2 =
                        (MediaSearchViewModel) fragment.viewModel;
                if (mediaSearchViewModel2 != null) {
                    PropertyKey propertyKey7 = MediaGridViewModel.mediaSortDirectionKey;
                    // A direction matching the stored one changes nothing; otherwise the stored
                    // value is flipped, not copied from direction: DESCENDING becomes ASCENDING
                    // and anything else becomes DESCENDING. For example, stored ASCENDING with
                    // direction DESCENDING stores DESCENDING.
                    if (mediaSearchViewModel2.getProperty(propertyKey7) != direction) {
                        Intrinsics.checkNotNull(mediaSearchViewModel2);
                        SortOrder p1 = mediaSearchViewModel2.getProperty(propertyKey7) == SortOrder.DESCENDING
                                        ? SortOrder.ASCENDING
                                        : SortOrder.DESCENDING;
                        mediaSearchViewModel2.setProperty(propertyKey7, p1);
                        mediaSearchViewModel2.getProperty(propertyKey7);
                        // Each ViewMode2 entry's header holder, if the fragment returns one, is
                        // set to direction and redraws its sort icons; holders already showing it
                        // are left untouched.
                        kotlin.enums.EnumEntries entries = ViewMode2.ENTRIES;
                        java.util.Iterator enumIterator = StringFormatter.newEnumIterator(entries, entries);
                        while (enumIterator.hasNext()) {
                            MediaSearchHeaderHolder mediaSearchHeaderHolder =
                                    (MediaSearchHeaderHolder) fragment.getViewHolder(
                                            (ViewMode2) enumIterator.next(),
                                            new FilmstripHolderAction2(13),
                                            MediaSearchHeaderHolder.class);
                            if (mediaSearchHeaderHolder != null
                                    && mediaSearchHeaderHolder.sortOrder != direction) {
                                mediaSearchHeaderHolder.sortOrder = direction;
                                mediaSearchHeaderHolder.updateSortIcons();
                            }
                        }
                    }
                }
                return unit;
        }
    }
}
