/*
 * Builds and keeps up to date one display list per view mode for a media grid, all fed from a
 * single source media list. getDisplayMediaList creates a MediaGridState on first request, fills
 * it through rebuildDisplayMediaList and caches it in displayMediaLists by view mode ordinal.
 * Changes to the source reach onError, which routes them by change type to refreshMediaRange,
 * removeMediaRange, replaceMediaRange or a full rebuild. Plain modes put media straight into the
 * display list, while grouped (day/month) and year modes also collect media into ViewModeSorter
 * groups keyed by a group timestamp, with one header item per group kept current by
 * updateGroupHeader. Location addresses add name keys to each group, and whenever a group key
 * enters loadedKeys the state's mediaLoader is posted.
 */
package com.taltato.gallery.lifecycle;

import app.util.StringFormatter;

import app.util.AppInstanceHelper;

import app.protobuf.ObjectPools;

import app.core.LazyComponent;

import app.event.AppPrefs;
import app.event.ListChangeInfo;

import app.gallery.filter.LocaleTimeZoneListener;
import app.gallery.filter.GridThumbnailTask;
import app.gallery.filter.TaskResultHandler;
import app.gallery.filter.MediaGridState;
import app.gallery.filter.MediaItemKey;
import app.gallery.filter.MediaSectionHeader;
import app.gallery.filter.SelectionMode;
import app.gallery.filter.SortComparator;
import app.gallery.filter.TaskContinuation;
import app.gallery.filter.ViewMode2;
import app.gallery.filter.ViewModeSorter;
import app.gallery.filter.ViewState;

import app.location.LocationAddresses;
import app.location.LocationManager;

import app.media2.MediaComparator;
import app.media2.MediaInfo2;
import app.media2.MediaInfoDefaults;
import app.media2.MediaKey;
import app.media2.MediaThumbnailCache;
import app.media2.ReadOnlyList;
import app.media2.SortOrder;
import app.media2.SortKey;

import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.location.Address;
import android.util.Log;
import android.util.LongSparseArray;


import app.property.ChainedPropertyRef;

import app.property.PropertyKey;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.location.LocationManagerImpl;

import app.task.ScheduledRunnable;

import app.collection.ListChange;
import app.collection.MediaList;
import app.collection.ObservableList;
import app.collection.PlainList;
import app.collection.TaskUtils;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import app.collection.ArrayUtils;
import kotlin.collections.CollectionsKt;
import androidx.collection.MutableLongSet;

import kotlin.jvm.functions.Function1;

import app.protobuf.Preconditions;

public class MediaGridViewModel extends SelectableMediaListViewModel {
    /**
     * Modes whose display list holds the media items themselves and where selection is allowed.
     * The set also holds every grouped mode, so DAY and MONTH lists get media items as well as
     * section headers.
     */
    public static final ViewMode2[] plainViewModes;
    /**
     * Year modes put no media items in the display list, only one ViewState per group, which is
     * tracked in the state's pendingIndex.
     */
    public static final ViewMode2[] yearViewModes;
    /**
     * Grouped modes add one MediaSectionHeader per group, tracked in the state's mediaIndex under
     * the group's anchor time, alongside the media items.
     */
    public static final ViewMode2[] groupedViewModes;
    /**
     * Dispatched by setSourceList after every cached display state has been dropped, so observers
     * know to fetch new lists.
     */
    public static final AppPrefs displayMediaListsInvalidatedEvent;
    /**
     * Fallback sort direction, read by getDisplayMediaList when there is no source list or the
     * source does not report its direction.
     */
    public static final PropertyKey<SortOrder> mediaSortDirectionKey;
    /**
     * Fallback sort key, used the same way as mediaSortDirectionKey.
     */
    public static final PropertyKey<SortKey> mediaSortKeyKey;
    /**
     * Its default (PLAIN) becomes defaultViewMode, and the constructor writes that value back as
     * the initial property.
     */
    public static final PropertyKey viewModeKey;
    /**
     * Entries for media are dropped in removeMediaRange and the whole cache is cleared in
     * onCleared.
     */
    public final MediaThumbnailCache thumbnailCache;
    /**
     * Indexed by ViewMode2.ordinal() and sized to ViewMode2.COUNT. A slot stays null until
     * getDisplayMediaList builds it, and setSourceList and onCleared reset every slot to null.
     */
    public final MediaGridState[] displayMediaLists;
    /**
     * Resolved on first getValue(); the result is cast to LocationManagerImpl to read addresses
     * stored in media extras.
     */
    public final LazyComponent locationManagerHolder;
    public final ViewMode2 defaultViewMode;
    /**
     * Scratch output list for getAddressesFromMediaExtras. It is refilled for each media, so the
     * addresses must be used before the next lookup.
     */
    public final PlainList reusableMediaList;
    public final ScheduledRunnable updateHandler;
    /**
     * Created on the first deactivation and posted 1500 ms later; onActivate and onCleared cancel
     * it.
     */
    public ScheduledRunnable debounceTimer;
    /**
     * Copy of the media that change type 5 reports as about to be replaced; change type 6 consumes
     * it and hands it back to ObjectPools.
     */
    public PlainList pendingReplacedMedia;

    static {
        ChainedPropertyRef parent = SelectableMediaListViewModel.selectionCounterKey;
        new ChainedPropertyRef(parent);
        displayMediaListsInvalidatedEvent = new AppPrefs(MediaGridViewModel.class, "DisplayMediaListsInvalidated");
        mediaSortDirectionKey = new PropertyKey(MediaGridViewModel.class, "MediaSortDirection", SortOrder.DESCENDING, 48);
        mediaSortKeyKey = new PropertyKey(MediaGridViewModel.class, "MediaSortKey", SortKey.TAKEN_TIME, 48);
        viewModeKey = new PropertyKey(MediaGridViewModel.class, "ViewMode", ViewMode2.PLAIN, 56);
        plainViewModes = new ViewMode2[] { ViewMode2.DAY, ViewMode2.DAY_LARGER, ViewMode2.MONTH, ViewMode2.MONTH_SMALLER, ViewMode2.PLAIN, ViewMode2.PLAIN_LARGER, ViewMode2.PLAIN_SMALLER, ViewMode2.PLAIN_SMALLEST };
        groupedViewModes = new ViewMode2[] { ViewMode2.DAY, ViewMode2.DAY_LARGER, ViewMode2.MONTH, ViewMode2.MONTH_SMALLER };
        yearViewModes = new ViewMode2[] { ViewMode2.YEAR };
    }

    public MediaGridViewModel() {
        super(0);
        // One slot per ViewMode2 constant, so any ordinal can index the array.
        this.displayMediaLists = new MediaGridState[ViewMode2.COUNT];
        this.locationManagerHolder = new LazyComponent(LocationManager.class, false, null);
        this.reusableMediaList = new PlainList(0, 0);
        this.updateHandler = new ScheduledRunnable(new GridThumbnailTask(this, 0));
        final PropertyKey viewModeKey = MediaGridViewModel.viewModeKey;
        this.defaultViewMode = (ViewMode2) viewModeKey.defaultValue;
        this.thumbnailCache = new MediaThumbnailCache(201326592L);
        final GalleryApplication application = AppInstanceHelper.getApplication();
        // Locale and time-zone changes go to LocaleTimeZoneListener instances that differ only by
        // their second argument.
        autoClose(application.bindProperty(GalleryApplication.localeProperty, new LocaleTimeZoneListener(this, 0)));
        autoClose(application.bindProperty(GalleryApplication.timeZoneProperty, new LocaleTimeZoneListener(this, 1)));
        // Goes through the overridable getDefaultViewMode, so a subclass can choose the starting
        // mode.
        this.setProperty(viewModeKey, this.getDefaultViewMode());
    }

    /** The display lists, one per view mode (null where none is built). */
    public final MediaGridState[] getDisplayMediaLists() {
        return this.displayMediaLists;
    }

    /**
     * Adds the first address of a media to its group's address keys, for grouped and year modes
     * only. It looks up the group from the media's section and acts only if that group's
     * sortedCache already holds the media. Because rebuildDisplayMediaList adds media before it
     * looks up addresses, a result that arrives late for a media since removed is ignored. The
     * sorter's timestampGetter turns the address into a string key, and the media's getSize()
     * value is stored in the set under that key. If that value is new and the group key is newly
     * put into loadedKeys, the loader is posted.
     */
    public static void addLocationGroup(final MediaGridState mediaGridState, final MediaInfo2 mediaInfo2, final List<Address> list) {
        final ViewMode2 viewMode2 = (ViewMode2) mediaGridState.viewMode;
        if (ArrayUtils.contains(MediaGridViewModel.yearViewModes, viewMode2) || ArrayUtils.contains(MediaGridViewModel.groupedViewModes, viewMode2)) {
            final Address address = (Address) CollectionsKt.firstOrNull(list);
            if (address != null) {
                final Object section = ((Function1) mediaGridState.sectionFactory).invoke(mediaInfo2);
                final long groupKey = ((Number) ((Function1) mediaGridState.groupTimestampFunction).invoke(section)).longValue();
                final ViewModeSorter viewModeSorter = (ViewModeSorter) ((LongSparseArray) mediaGridState.mediaSetIndex).get(groupKey, null);
                // Prevents address data from reviving a group the media has left, for example
                // after it was removed or moved by a replacement.
                if (viewModeSorter != null && viewModeSorter.sortedCache.contains(mediaInfo2)) {
                    final String s = (String) viewModeSorter.timestampGetter.invoke(address);
                    if (s != null) {
                        final HashMap keyCounts = viewModeSorter.keyCounts;
                        final MutableLongSet mediaIdBuffer = (MutableLongSet) keyCounts.get(s);
                        boolean added;
                        if (mediaIdBuffer != null) {
                            added = mediaIdBuffer.add(mediaInfo2.getSize());
                        }
                        else {
                            final MutableLongSet newBuffer = new MutableLongSet();
                            newBuffer.add(mediaInfo2.getSize());
                            keyCounts.put(s, newBuffer);
                            added = true;
                        }
                        // Only the first entry of the group key into loadedKeys posts the loader.
                        // For two media of the same day sharing one address, the first posts and
                        // the second only grows the set.
                        if (added && ((HashSet) mediaGridState.loadedKeys).add(groupKey)) {
                            ScheduledRunnable.tryPostNow((ScheduledRunnable) mediaGridState.mediaLoader);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes one media from a group and returns false if the group did not hold it, in which case
     * nothing else changes. A group that still has media is marked in loadedKeys so its header is
     * refreshed later by the loader. A group left empty is unmarked and handled at once by
     * updateGroupHeader, which removes its header. The address sets in keyCounts are left to the
     * caller.
     */
    public static boolean removeMediaFromGroup(final MediaGridState mediaGridState, final MediaInfo2 mediaInfo2, final ViewModeSorter viewModeSorter) {
        final MediaList sortedCache = viewModeSorter.sortedCache;
        if (!sortedCache.remove(mediaInfo2)) {
            return false;
        }
        final boolean empty = sortedCache.items.isEmpty();
        final HashSet loadedKeys = (HashSet) mediaGridState.loadedKeys;
        final long anchorTime = viewModeSorter.anchorTime;
        if (!empty) {
            loadedKeys.add(anchorTime);
        }
        else {
            loadedKeys.remove(anchorTime);
            updateGroupHeader(mediaGridState, viewModeSorter);
        }
        return true;
    }

    // Creates, updates or removes the header item of a group in the display list.
    public static void updateGroupHeader(final MediaGridState mediaGridState, final ViewModeSorter viewModeSorter) {
        // A non-empty group gets a freshly built header that is compared with the stored one; an
        // empty group has its header removed.
        final ObservableList sortedCache = viewModeSorter.sortedCache;
        final boolean empty = sortedCache.items.isEmpty();
        final long anchorTime = viewModeSorter.anchorTime;
        final ViewMode2[] yearModes = MediaGridViewModel.yearViewModes;
        final ViewMode2[] groupedModes = MediaGridViewModel.groupedViewModes;
        if (!empty) {
            final boolean grouped = ArrayUtils.contains(groupedModes, (ViewMode2) mediaGridState.viewMode);
            final HashMap keyCounts = viewModeSorter.keyCounts;
            final AbstractCollection iterable = sortedCache.items;
            final MediaList displayList = (MediaList) mediaGridState.comparator;
            final ViewMode2 sorterViewMode = viewModeSorter.viewMode;
            final SortComparator comparator = viewModeSorter.comparator;
            final ViewMode2 viewMode2 = (ViewMode2) mediaGridState.viewMode;
            // Grouped modes keep MediaSectionHeader objects in mediaIndex; year modes take the
            // other branch and keep ViewState objects in pendingIndex.
            if (grouped) {
                final LongSparseArray mediaIndex = (LongSparseArray) mediaGridState.mediaIndex;
                final MediaSectionHeader oldHeader = (MediaSectionHeader) mediaIndex.get(anchorTime, null);
                // A new header is built on every call, and the equality test below decides whether
                // the display list sees any change.
                final MediaSectionHeader newHeader = new MediaSectionHeader(viewMode2);
                final ArrayList items = newHeader.items;
                items.clear();
                if (!keyCounts.isEmpty()) {
                    items.addAll(keyCounts.keySet());
                    // The header lists the group's address keys in the sorter's comparator order,
                    // not in HashMap order.
                    CollectionsKt.sortWith(items, comparator);
                }
                // The field named direction receives the number of media in the group.
                newHeader.direction = iterable.size();
                newHeader.timestamp = anchorTime;
                newHeader.viewMode = sorterViewMode;
                // An unchanged group leaves the display list untouched, so it produces no list
                // change.
                if (!Preconditions.areEqual(oldHeader, newHeader)) {
                    mediaIndex.put(anchorTime, newHeader);
                    if (oldHeader == null) {
                        // A header for a group seen for the first time takes a new id from the
                        // shared counter and is appended.
                        newHeader.generation = MediaInfoDefaults.nextId.getAndIncrement();
                        displayList.add(newHeader);
                        return;
                    }
                    // A changed header keeps its predecessor's generation and replaces it in
                    // place. It is appended instead if the old one is no longer in the list.
                    newHeader.generation = oldHeader.generation;
                    if (!displayList.replaceItem(oldHeader, newHeader, false)) {
                        displayList.add(newHeader);
                        return;
                    }
                }
            }
            else if (ArrayUtils.contains(yearModes, viewMode2)) {
                final LongSparseArray pendingIndex = (LongSparseArray) mediaGridState.pendingIndex;
                final ViewState oldState = (ViewState) pendingIndex.get(anchorTime, null);
                final ViewState newState = new ViewState(viewMode2);
                // For a sorted group [a, b, c], anchorItem and focusItem become c and selectedItem
                // becomes a.
                MediaInfo2 anchorItem = (MediaInfo2) CollectionsKt.lastOrNull(sortedCache);
                if (anchorItem == null) {
                    anchorItem = MediaInfoDefaults.EMPTY_INFO;
                }
                newState.anchorItem = anchorItem;
                MediaInfo2 selectedItem = (MediaInfo2) CollectionsKt.firstOrNull(sortedCache);
                if (selectedItem == null) {
                    selectedItem = MediaInfoDefaults.EMPTY_INFO;
                }
                newState.selectedItem = selectedItem;
                newState.focusItem = newState.anchorItem;
                final ArrayList items = newState.items;
                items.clear();
                if (!keyCounts.isEmpty()) {
                    items.addAll(keyCounts.keySet());
                    CollectionsKt.sortWith(items, comparator);
                }
                // count holds the number of media in the group, like direction in the grouped
                // branch.
                newState.count = iterable.size();
                newState.timestamp = anchorTime;
                newState.viewMode = sorterViewMode;
                if (!Preconditions.areEqual(oldState, newState)) {
                    pendingIndex.put(anchorTime, newState);
                    if (oldState == null) {
                        // Ids come from the same counter as MediaSectionHeader generations, and a
                        // replacement keeps the old revision.
                        newState.revision = MediaInfoDefaults.nextId.getAndIncrement();
                        displayList.add(newState);
                        return;
                    }
                    newState.revision = oldState.revision;
                    if (!displayList.replaceItem(oldState, newState, false)) {
                        displayList.add(newState);
                        return;
                    }
                }
            }
        }
        else {
            // An empty group's sorter is removed from mediaSetIndex only together with an existing
            // header. Without a stored header, the sorter entry stays in place.
            final boolean grouped = ArrayUtils.contains(groupedModes, (ViewMode2) mediaGridState.viewMode);
            final LongSparseArray mediaSetIndex = (LongSparseArray) mediaGridState.mediaSetIndex;
            final MediaList displayList = (MediaList) mediaGridState.comparator;
            if (grouped) {
                final LongSparseArray mediaIndex = (LongSparseArray) mediaGridState.mediaIndex;
                final MediaSectionHeader mediaSectionHeader = (MediaSectionHeader) mediaIndex.get(anchorTime, null);
                if (mediaSectionHeader != null) {
                    mediaIndex.remove(anchorTime);
                    mediaSetIndex.remove(anchorTime);
                    displayList.remove(mediaSectionHeader);
                    return;
                }
            }
            else if (ArrayUtils.contains(yearModes, (ViewMode2) mediaGridState.viewMode)) {
                final LongSparseArray pendingIndex = (LongSparseArray) mediaGridState.pendingIndex;
                final ViewState viewState = (ViewState) pendingIndex.get(anchorTime, null);
                if (viewState != null) {
                    pendingIndex.remove(anchorTime);
                    mediaSetIndex.remove(anchorTime);
                    displayList.remove(viewState);
                }
            }
        }
    }

    /**
     * Puts one media into the group keyed n. An existing group only marks n in loadedKeys, so the
     * loader refreshes its header later. A new group gets a sorter anchored at n, and its header
     * is created at once so the group shows up right away.
     */
    public static void addMediaToGroup(final MediaGridState mediaGridState, final MediaInfo2 mediaInfo2, final long n) {
        final LongSparseArray mediaSetIndex = (LongSparseArray) mediaGridState.mediaSetIndex;
        final ViewModeSorter viewModeSorter = (ViewModeSorter) mediaSetIndex.get(n, null);
        if (viewModeSorter != null) {
            viewModeSorter.sortedCache.add(mediaInfo2);
            ((HashSet) mediaGridState.loadedKeys).add(n);
        }
        else {
            final ViewModeSorter value = new ViewModeSorter((ViewMode2) mediaGridState.viewMode, n, (Function1) mediaGridState.sectionFactory);
            mediaSetIndex.put(n, value);
            value.sortedCache.add(mediaInfo2);
            updateGroupHeader(mediaGridState, value);
        }
    }

    /**
     * Plain modes include the day and month modes, so only YEAR among the listed modes refuses
     * selection.
     */
    public static boolean isSelectableViewMode(final ViewMode2 viewMode2) {
        return ArrayUtils.contains(MediaGridViewModel.plainViewModes, viewMode2);
    }

    /** isSelectableViewMode under the name the pinch gesture reads: media can be selected there. */
    public static boolean isSelectionSupported(final ViewMode2 viewMode2) {
        return isSelectableViewMode(viewMode2);
    }

    /**
     * Puts source positions [start, end) into one display state. For example, in DAY mode each
     * media is added to the display list and also to its day group. Nothing happens while there is
     * no source list.
     */
    public final void refreshMediaRange(final MediaGridState mediaGridState, final int start, final int end) {
        final ReadOnlyList mediaSetCursor = this.getMediaSetCursor();
        if (mediaSetCursor == null) {
            return;
        }
        final MediaList mediaList = (MediaList) mediaGridState.comparator;
        // An empty display list gets its header item first, before any media is added.
        if (mediaList.items.isEmpty()) {
            this.updateHeader(mediaGridState);
        }
        final ViewMode2 viewMode2 = (ViewMode2) mediaGridState.viewMode;
        if (ArrayUtils.contains(MediaGridViewModel.plainViewModes, viewMode2)) {
            // The second argument tells addItems whether the source order matches the state's
            // sort: the source's getSource must equal sortDirection and its getCursor must equal
            // sortKey.
            mediaList.addItems((Collection) mediaSetCursor.subList(start, end), mediaSetCursor.getSource() == (SortOrder) mediaGridState.sortDirection && mediaSetCursor.getCursor() == (SortKey) mediaGridState.sortKey);
        }
        if (ArrayUtils.contains(MediaGridViewModel.groupedViewModes, viewMode2) || ArrayUtils.contains(MediaGridViewModel.yearViewModes, viewMode2)) {
            for (int i = start; i < end; ++i) {
                final MediaInfo2 mediaInfo2 = (MediaInfo2) mediaSetCursor.get(i);
                final Object section = ((Function1) mediaGridState.sectionFactory).invoke(mediaInfo2);
                // The group key is computed in two steps: sectionFactory maps the media to a
                // section, then groupTimestampFunction maps the section to a long.
                addMediaToGroup(mediaGridState, mediaInfo2, ((Number) ((Function1) mediaGridState.groupTimestampFunction).invoke(section)).longValue());
            }
            // A single post after the loop covers all groups marked in loadedKeys, including those
            // marked by addMediaToGroup.
            if (!((HashSet) mediaGridState.loadedKeys).isEmpty()) {
                ScheduledRunnable.tryPostNow((ScheduledRunnable) mediaGridState.mediaLoader);
            }
        }
    }

    /**
     * Removes source positions [start, end) from every built state. The items are read from the
     * source list at those indices, so the source must still hold them when this runs.
     */
    public final void removeMediaRange(final int start, final int end) {
        for (final MediaGridState mediaGridState : this.displayMediaLists) {
            if (mediaGridState == null) {
                continue;
            }
            final ReadOnlyList mediaSetCursor = this.getMediaSetCursor();
            if (mediaSetCursor == null) {
                continue;
            }
            final ViewMode2 viewMode2 = (ViewMode2) mediaGridState.viewMode;
            if (ArrayUtils.contains(MediaGridViewModel.plainViewModes, viewMode2)) {
                final Collection collection = (Collection) mediaSetCursor.subList(start, end);
                final boolean sorted = mediaSetCursor.getSource() == (SortOrder) mediaGridState.sortDirection && mediaSetCursor.getCursor() == (SortKey) mediaGridState.sortKey;
                ((MediaList) mediaGridState.comparator).removeItems(collection, sorted);
            }
            // Thumbnail entries are dropped inside the per-state loop, so when no state has been
            // built nothing is removed from thumbnailCache.
            for (int i = start; i < end; ++i) {
                final MediaKey key = ((MediaInfo2) mediaSetCursor.get(i)).getKey();
                this.thumbnailCache.remove(key);
            }
            if (ArrayUtils.contains(MediaGridViewModel.groupedViewModes, viewMode2) || ArrayUtils.contains(MediaGridViewModel.yearViewModes, viewMode2)) {
                final LongSparseArray mediaSetIndex = (LongSparseArray) mediaGridState.mediaSetIndex;
                for (int j = start; j < end; ++j) {
                    final MediaInfo2 mediaInfo2 = (MediaInfo2) mediaSetCursor.get(j);
                    final Object section = ((Function1) mediaGridState.sectionFactory).invoke(mediaInfo2);
                    final ViewModeSorter viewModeSorter = (ViewModeSorter) mediaSetIndex.get(((Number) ((Function1) mediaGridState.groupTimestampFunction).invoke(section)).longValue(), null);
                    if (viewModeSorter == null) {
                        continue;
                    }
                    // Header refresh for a group that still has media is deferred to the loader,
                    // which runs after keyCounts below has been updated.
                    removeMediaFromGroup(mediaGridState, mediaInfo2, viewModeSorter);
                    final HashMap keyCounts = viewModeSorter.keyCounts;
                    final Iterator iterator = keyCounts.entrySet().iterator();
                    // Drop the media from the first address group that holds it
                    while (iterator.hasNext()) {
                        final Map.Entry entry = (Map.Entry) iterator.next();
                        final String key2 = (String) entry.getKey();
                        final MutableLongSet mediaIdBuffer = (MutableLongSet) entry.getValue();
                        if (mediaIdBuffer.remove(mediaInfo2.getSize())) {
                            // An emptied set is removed so that keyCounts only names addresses
                            // that still have media; updateGroupHeader copies those keys into the
                            // header.
                            if (mediaIdBuffer.getSize() == 0) {
                                keyCounts.remove(key2);
                            }
                            break;
                        }
                    }
                }
                if (!((HashSet) mediaGridState.loadedKeys).isEmpty()) {
                    ScheduledRunnable.tryPostNow((ScheduledRunnable) mediaGridState.mediaLoader);
                }
            }
        }
    }

    /**
     * Pairs list[k], the old media, with source position start + k, the new media, and applies
     * each replacement to one state. The caller checks that list holds exactly end - start items.
     */
    public final void replaceMediaRange(final MediaGridState mediaGridState, final int start, final int end, final PlainList list) {
        final List mediaSetCursor = this.getMediaSetCursor();
        if (mediaSetCursor == null) {
            return;
        }
        final ViewMode2 viewMode2 = (ViewMode2) mediaGridState.viewMode;
        if (ArrayUtils.contains(MediaGridViewModel.plainViewModes, viewMode2)) {
            int i = start;
            int n3 = 0;
            while (i < end) {
                final Object value = list.get(n3);
                final Object current = mediaSetCursor.get(i);
                final MediaList mediaList = (MediaList) mediaGridState.comparator;
                // Old and new items are passed in that order. When the old item is missing from
                // the display list, the new one is appended instead.
                if (!mediaList.replaceItem(value, current, false)) {
                    mediaList.add(mediaSetCursor.get(i));
                }
                ++i;
                ++n3;
            }
        }
        if (ArrayUtils.contains(MediaGridViewModel.groupedViewModes, viewMode2) || ArrayUtils.contains(MediaGridViewModel.yearViewModes, viewMode2)) {
            final LongSparseArray mediaSetIndex = (LongSparseArray) mediaGridState.mediaSetIndex;
            final HashSet loadedKeys = (HashSet) mediaGridState.loadedKeys;
            int j = 0;
            int n4 = start;
            while (n4 < end) {
                final MediaInfo2 mediaInfo2 = (MediaInfo2) list.get(j);
                final MediaInfo2 mediaInfo3 = (MediaInfo2) mediaSetCursor.get(n4);
                final Function1 sectionFactory = (Function1) mediaGridState.sectionFactory;
                final Object section = sectionFactory.invoke(mediaInfo2);
                final Function1 groupTimestampFunction = (Function1) mediaGridState.groupTimestampFunction;
                final long longValue = ((Number) groupTimestampFunction.invoke(section)).longValue();
                final long longValue2 = ((Number) groupTimestampFunction.invoke(sectionFactory.invoke(mediaInfo3))).longValue();
                // If the media stays in the same group it is replaced inside that sorter.
                // Otherwise it moves: for example, a DAY-mode media whose date changes from the
                // 3rd to the 5th leaves the 3rd's group, possibly removing that header, and joins
                // the 5th's group.
                if (longValue == longValue2) {
                    final ViewModeSorter viewModeSorter = (ViewModeSorter) mediaSetIndex.get(longValue2, null);
                    if (viewModeSorter != null) {
                        viewModeSorter.sortedCache.replaceItem(mediaInfo2, mediaInfo3, false);
                        loadedKeys.add(longValue2);
                    }
                }
                else {
                    final ViewModeSorter viewModeSorter2 = (ViewModeSorter) mediaSetIndex.get(longValue, null);
                    if (viewModeSorter2 != null) {
                        removeMediaFromGroup(mediaGridState, mediaInfo2, viewModeSorter2);
                    }
                    addMediaToGroup(mediaGridState, mediaInfo3, longValue2);
                }
                ++n4;
                ++j;
            }
            if (!loadedKeys.isEmpty()) {
                ScheduledRunnable.tryPostNow((ScheduledRunnable) mediaGridState.mediaLoader);
            }
        }
    }

    /**
     * Returns null, so updateHeader removes any leading MediaItemKey unless a subclass supplies a
     * header.
     */
    public MediaInfo2 createHeaderMediaInfo(final ViewMode2 viewMode2, final ReadOnlyList list) {
        return null;
    }

    /**
     * Throws away everything in a state and builds it again from the whole source list. The
     * pending loader is cancelled and every index and the display list are cleared first, so no
     * stale group or header survives. The calendar then takes the current default time zone, which
     * makes group keys follow time-zone changes. Next the media are added, then addresses are
     * applied, and the header is set last.
     */
    public final void rebuildDisplayMediaList(final MediaGridState mediaGridState) {
        Log.println(3, TaskUtils.galleryTag(this.getLogTag()), "rebuildDisplayMediaList, view mode: " + (ViewMode2) mediaGridState.viewMode);
        ((ScheduledRunnable) mediaGridState.mediaLoader).cancel();
        ((HashSet) mediaGridState.loadedKeys).clear();
        ((LongSparseArray) mediaGridState.mediaSetIndex).clear();
        final LongSparseArray mediaIndex = (LongSparseArray) mediaGridState.mediaIndex;
        mediaIndex.clear();
        ((LongSparseArray) mediaGridState.pendingIndex).clear();
        ((MediaList) mediaGridState.comparator).clear();
        // The time zone must be set before refreshMediaRange, because group keys are computed from
        // groupTimestampCalendar.
        final TimeZone zone = TimeZone.getDefault();
        ((Calendar) mediaGridState.groupTimestampCalendar).setTimeZone(zone);
        final List mediaSetCursor = this.getMediaSetCursor();
        if (mediaSetCursor != null) {
            this.refreshMediaRange(mediaGridState, 0, mediaSetCursor.size());
            final int size = mediaSetCursor.size();
            final List sourceList = this.getMediaSetCursor();
            if (sourceList != null) {
                final LocationManager locationManager = (LocationManager) this.locationManagerHolder.getValue();
                for (int i = 0; i < size; ++i) {
                    final MediaInfo2 mediaInfo2 = (MediaInfo2) sourceList.get(i);
                    final LocationManagerImpl locationManagerImpl = (LocationManagerImpl) locationManager;
                    final PlainList addresses = this.reusableMediaList;
                    // When the media extras give addresses, they are applied at once. Otherwise
                    // resolveMediaLocation starts a lookup, and its result is handled by a
                    // TaskContinuation that holds this state and the media.
                    if (locationManagerImpl.getAddressesFromMediaExtras(mediaInfo2, addresses)) {
                        addLocationGroup(mediaGridState, mediaInfo2, addresses);
                    }
                    else {
                        LocationAddresses.resolveMediaLocation(locationManager, mediaInfo2, null, 6).then(new TaskContinuation(this, mediaGridState, mediaInfo2, 2));
                    }
                }
            }
            // The header count is the size of mediaIndex, which only grouped modes fill, so it
            // logs 0 in plain and year modes.
            final String message = StringFormatter.concatPair(mediaSetCursor.size(), mediaIndex.size(), "rebuildDisplayMediaList, media count: ", ", header count: ");
            Log.println(3, TaskUtils.galleryTag(this.getLogTag()), String.valueOf(message));
        }
        else {
            Log.println(5, TaskUtils.galleryTag(this.getLogTag()), "rebuildDisplayMediaList, no source list of information of media");
        }
        this.updateHeader(mediaGridState);
    }

    // Keeps the optional header item at the top of the display list in sync.
    public final void updateHeader(final MediaGridState mediaGridState) {
        final ReadOnlyList mediaSetCursor = this.getMediaSetCursor();
        MediaItemKey mediaItemKey = null;
        final MediaInfo2 header;
        if (mediaSetCursor != null && !mediaSetCursor.isEmpty()) {
            header = this.createHeaderMediaInfo((ViewMode2) mediaGridState.viewMode, mediaSetCursor);
        }
        else {
            header = null;
        }
        final MediaList comparator = (MediaList) mediaGridState.comparator;
        if (header != null) {
            final Object first = CollectionsKt.firstOrNull(comparator);
            // Only a MediaItemKey at index 0 counts as the current header, and a media item there
            // is left alone.
            if (first instanceof MediaItemKey) {
                mediaItemKey = (MediaItemKey) first;
            }
            if (mediaItemKey == null) {
                comparator.add(new MediaItemKey(header));
                return;
            }
            // An equal header causes no change. A different one replaces the old key with a key
            // built from it and the new header.
            if (!mediaItemKey.mediaInfo.equals(header)) {
                comparator.replace(mediaItemKey, new MediaItemKey(mediaItemKey, header), false);
            }
        }
        else {
            final Object first = CollectionsKt.firstOrNull(comparator);
            if (first instanceof MediaItemKey) {
                comparator.removeAt(0);
            }
        }
    }

    @Override
    public void onActivate() {
        // Stops the delayed task scheduled on deactivation from running while the view model is
        // active again.
        final ScheduledRunnable debounceTimer = this.debounceTimer;
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
    }

    @Override
    public void onActivationChanged(final boolean b) {
        // On deactivation the timer is created once and reused, and GridThumbnailTask kind 1 is
        // posted 1500 ms later.
        if (!b) {
            if (this.debounceTimer == null) {
                this.debounceTimer = new ScheduledRunnable(new GridThumbnailTask(this, 1));
            }
            final ScheduledRunnable debounceTimer = this.debounceTimer;
            debounceTimer.postIfAbsent(1500L);
        }
    }

    @Override
    public void onCleared() {
        // Dropping the states means a later getDisplayMediaList would build new ones, but that
        // method throws once cleared.
        final MediaGridState[] displayMediaLists = this.displayMediaLists;
        for (int length = displayMediaLists.length, i = 0; i < length; ++i) {
            displayMediaLists[i] = null;
        }
        final ScheduledRunnable debounceTimer = this.debounceTimer;
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
        this.thumbnailCache.clear();
        super.onCleared();
    }

    @Override
    public ReadOnlyList getMediaSetCursor() {
        return mediaSetCursor;
    }

    @Override
    public void onError(final ListChange listChange) {
        // After the superclass handles the change, it is routed by the ordinal of its type. Types
        // not listed here are ignored.
        super.onError(listChange);
        final int ordinal = listChange.type.ordinal();
        final MediaGridState[] displayMediaLists = this.displayMediaLists;
        final int newIndex = listChange.newIndex;
        final int count = listChange.count;
        switch (ordinal) {
            case 0: {
                // Items were added at newIndex. For newIndex 10 and count 3, positions [10, 13)
                // are added to each state and their addresses are looked up.
                final int n = count + newIndex;
                for (int length = displayMediaLists.length, i = 0; i < length; ++i) {
                    final MediaGridState mediaGridState = displayMediaLists[i];
                    if (mediaGridState != null) {
                        this.refreshMediaRange(mediaGridState, newIndex, n);
                    }
                }
                this.updateAddressGroups(newIndex, n);
                return;
            }
            case 1: {
                final int oldIndex = listChange.oldIndex;
                // The removed range is given by oldIndex, not newIndex.
                this.removeMediaRange(oldIndex, count + oldIndex);
                return;
            }
            case 2: {
                for (int length5 = displayMediaLists.length, n5 = 0; n5 < length5; ++n5) {
                    final MediaGridState mediaGridState5 = displayMediaLists[n5];
                    if (mediaGridState5 != null) {
                        final ObservableList list2 = (MediaList) mediaGridState5.comparator;
                        // The header is only re-evaluated for a list that is empty or holds
                        // nothing but its header item.
                        if (list2.items.isEmpty() || (list2.items.size() <= 1 && CollectionsKt.firstOrNull(list2) instanceof MediaItemKey)) {
                            this.updateHeader(mediaGridState5);
                        }
                    }
                }
                return;
            }
            case 5: {
                // Keep the old media information until the replacement is reported
                final int n3 = count + newIndex;
                final List mediaSetCursor = this.getMediaSetCursor();
                if (mediaSetCursor != null) {
                    // The old items must be copied before the source shows the replacements,
                    // because replaceMediaRange needs them to find each media's old group.
                    final PlainList obtainList = ObjectPools.obtainList();
                    obtainList.ensureCapacity(n3 - newIndex);
                    for (int n4 = newIndex; n4 < n3; ++n4) {
                        obtainList.add(mediaSetCursor.get(n4));
                    }
                    this.pendingReplacedMedia = obtainList;
                }
                return;
            }
            case 6: {
                final int n2 = count + newIndex;
                final PlainList list = this.pendingReplacedMedia;
                // Clearing the field means a snapshot is used at most once.
                if (list != null) {
                    this.pendingReplacedMedia = null;
                }
                // The snapshot is used only when its size equals the replaced count. For example,
                // a snapshot of 4 items for a count of 3 takes the fallback below.
                if (list != null && list.size() == n2 - newIndex) {
                    try {
                        for (int length3 = displayMediaLists.length, k = 0; k < length3; ++k) {
                            final MediaGridState mediaGridState3 = displayMediaLists[k];
                            if (mediaGridState3 != null) {
                                this.replaceMediaRange(mediaGridState3, newIndex, n2, list);
                            }
                        }
                    }
                    finally {
                        // The pooled list is returned even if a replacement throws.
                        ObjectPools.recycleList(list);
                    }
                    this.updateAddressGroups(newIndex, n2);
                    return;
                }
                Log.println(6, TaskUtils.galleryTag(this.getLogTag()), "onMediaInfoReplaced, inconsistent state of replacing media information");
                if (list != null) {
                    ObjectPools.recycleList(list);
                }
                // Fallback path: the range is removed and then added again for every state, and
                // addresses are looked up again.
                this.removeMediaRange(newIndex, n2);
                for (int length4 = displayMediaLists.length, l = 0; l < length4; ++l) {
                    final MediaGridState mediaGridState4 = displayMediaLists[l];
                    if (mediaGridState4 != null) {
                        this.refreshMediaRange(mediaGridState4, newIndex, n2);
                    }
                }
                this.updateAddressGroups(newIndex, n2);
                return;
            }
            case 7: {
                // The selection is cleared because a full rebuild can give media new positions and
                // groups.
                this.clearSelection();
                for (int length2 = displayMediaLists.length, j = 0; j < length2; ++j) {
                    final MediaGridState mediaGridState2 = displayMediaLists[j];
                    if (mediaGridState2 != null) {
                        this.rebuildDisplayMediaList(mediaGridState2);
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public final boolean enterSelectionMode(final SelectionMode selectionMode) {
        Preconditions.verifyAccess(this);
        final PropertyKey viewModeKey = MediaGridViewModel.viewModeKey;
        final Object viewMode = this.getProperty(viewModeKey);
        // Selection is only allowed in plainViewModes. Anywhere else, including YEAR, the request
        // is logged and refused.
        if (!ArrayUtils.contains(MediaGridViewModel.plainViewModes, viewMode)) {
            final String message = StringFormatter.withPrefix(this.getProperty(viewModeKey), "enterSelectionMode, cannot enter media selection mode in view mode ");
            Log.println(6, TaskUtils.galleryTag(this.getLogTag()), String.valueOf(message));
            return false;
        }
        return super.enterSelectionMode(selectionMode);
    }

    @Override
    public void setSourceList(final ReadOnlyList readOnlyList) {
        Preconditions.verifyAccess(this);
        // Setting the same list again keeps every built state.
        if (mediaSetCursor == readOnlyList) {
            return;
        }
        if (readOnlyList != null) {
            final SortKey key = readOnlyList.getCursor();
            final SortOrder source = readOnlyList.getSource();
            if (key != null && source != null) {
                new MediaComparator(key, source);
            }
            else {
                Log.println(5, TaskUtils.galleryTag(this.getLogTag()), "No information of sorting media");
            }
        }
        // Every cached state is discarded after the new list is passed to the superclass, so the
        // next getDisplayMediaList rebuilds against it. The event tells observers to fetch their
        // lists again.
        super.setSourceList(readOnlyList);
        final MediaGridState[] displayMediaLists = this.displayMediaLists;
        for (int length = displayMediaLists.length, i = 0; i < length; ++i) {
            displayMediaLists[i] = null;
        }
        eventDispatcher.dispatch(MediaGridViewModel.displayMediaListsInvalidatedEvent, ListChangeInfo.EMPTY);
    }

    public ViewMode2 getDefaultViewMode() {
        return this.defaultViewMode;
    }

    /**
     * Returns the cached display list for a mode, or builds and caches it on first request. The
     * sort is the source list's own if it reports both key and direction; otherwise both come from
     * the sort properties. A new state uses the current default time zone and is fully rebuilt
     * before it is stored, so the list is already filled when it is returned. Throws once the view
     * model has been cleared.
     */
    public final MediaList getDisplayMediaList(final ViewMode2 viewMode2) {
        Preconditions.verifyAccess(this);
        if (isCleared) {
            throw new IllegalStateException("View-model has been cleared.");
        }
        final int ordinal = viewMode2.ordinal();
        final MediaGridState[] displayMediaLists = this.displayMediaLists;
        final MediaGridState mediaGridState = displayMediaLists[ordinal];
        if (mediaGridState != null) {
            final String galleryTag = TaskUtils.galleryTag(this.getLogTag());
            final List mediaSetCursor = this.getMediaSetCursor();
            final int size = mediaSetCursor != null ? mediaSetCursor.size() : 0;
            final int size2 = ((LongSparseArray) mediaGridState.mediaIndex).size();
            Log.println(3, galleryTag, "getDisplayMediaList, view mode: " + viewMode2 + ", media count: " + size + ", header count: " + size2);
            final MediaList comparator = (MediaList) mediaGridState.comparator;
            if (comparator != null) {
                return comparator;
            }
        }
        final ReadOnlyList mediaSetCursor2 = this.getMediaSetCursor();
        final PropertyKey mediaSortDirectionKey = MediaGridViewModel.mediaSortDirectionKey;
        final PropertyKey mediaSortKeyKey = MediaGridViewModel.mediaSortKeyKey;
        if (mediaSetCursor2 != null) {
            SortKey key = mediaSetCursor2.getCursor();
            SortOrder source = mediaSetCursor2.getSource();
            // If either part of the source sort is missing, both parts are taken from the
            // properties, so key and direction always come from the same place.
            if (key == null || source == null) {
                Log.println(5, TaskUtils.galleryTag(this.getLogTag()), "getDisplayMediaList, sorting of source list of information of media is unspecified");
                key = (SortKey) this.getProperty(mediaSortKeyKey);
                source = (SortOrder) this.getProperty(mediaSortDirectionKey);
            }
            final TimeZone zone = TimeZone.getDefault();
            final MediaGridState mediaGridState2 = new MediaGridState(this, viewMode2, key, source, zone);
            final String message = StringFormatter.concat("getDisplayMediaList, create media list for ", viewMode2);
            Log.println(5, TaskUtils.galleryTag(this.getLogTag()), String.valueOf(message));
            this.rebuildDisplayMediaList(mediaGridState2);
            displayMediaLists[viewMode2.ordinal()] = mediaGridState2;
            return (MediaList) mediaGridState2.comparator;
        }
        Log.println(5, TaskUtils.galleryTag(this.getLogTag()), "getDisplayMediaList, source list of information of media not set");
        final SortKey key2 = (SortKey) this.getProperty(mediaSortKeyKey);
        final SortOrder source2 = (SortOrder) this.getProperty(mediaSortDirectionKey);
        final TimeZone zone2 = TimeZone.getDefault();
        final MediaGridState mediaGridState3 = new MediaGridState(this, viewMode2, key2, source2, zone2);
        final String message2 = StringFormatter.concat("getDisplayMediaList, create media list for ", viewMode2);
        Log.println(5, TaskUtils.galleryTag(this.getLogTag()), String.valueOf(message2));
        this.rebuildDisplayMediaList(mediaGridState3);
        displayMediaLists[viewMode2.ordinal()] = mediaGridState3;
        return (MediaList) mediaGridState3.comparator;
    }

    /**
     * Applies location addresses for source positions [start, end) to every built state. Addresses
     * found in media extras go to each state right away, and addLocationGroup ignores plain-only
     * modes. Other media start a lookup whose result goes to a TaskResultHandler of kind 1.
     */
    public final void updateAddressGroups(final int start, final int end) {
        final List mediaSetCursor = this.getMediaSetCursor();
        if (mediaSetCursor == null) {
            return;
        }
        final LocationManager locationManager = (LocationManager) this.locationManagerHolder.getValue();
        for (int i = start; i < end; ++i) {
            final MediaInfo2 mediaInfo2 = (MediaInfo2) mediaSetCursor.get(i);
            final LocationManagerImpl locationManagerImpl = (LocationManagerImpl) locationManager;
            final PlainList addresses = this.reusableMediaList;
            if (locationManagerImpl.getAddressesFromMediaExtras(mediaInfo2, addresses)) {
                for (final MediaGridState mediaGridState : this.displayMediaLists) {
                    if (mediaGridState != null) {
                        addLocationGroup(mediaGridState, mediaInfo2, addresses);
                    }
                }
            }
            else {
                LocationAddresses.resolveMediaLocation(locationManager, mediaInfo2, null, 6).then(new TaskResultHandler(1, this, mediaInfo2));
            }
        }
    }

    /**
     * Returns the number of media in the group for n, or 0 when the mode's state is not built or
     * has no such group. n is passed straight to groupTimestampFunction as a Long, skipping
     * sectionFactory, so that function must accept a Long.
     */
    public final int getGroupMediaCount(final ViewMode2 viewMode2, final long n) {
        Preconditions.verifyAccess(this);
        final MediaGridState mediaGridState = this.displayMediaLists[viewMode2.ordinal()];
        if (mediaGridState == null) {
            return 0;
        }
        final Long time = n;
        final long groupKey = ((Number) ((Function1) mediaGridState.groupTimestampFunction).invoke(time)).longValue();
        final ViewModeSorter viewModeSorter = (ViewModeSorter) ((LongSparseArray) mediaGridState.mediaSetIndex).get(groupKey);
        if (viewModeSorter == null) {
            return 0;
        }
        return viewModeSorter.sortedCache.items.size();
    }

    /**
     * Returns the ViewState header of the group a media falls into. The result is null outside
     * year modes, for an unbuilt state, or when there is no such group.
     */
    public final ViewState getHeaderForMedia(final ViewMode2 viewMode2, final MediaInfo2 mediaInfo2) {
        Preconditions.verifyAccess(this);
        if (ArrayUtils.contains(MediaGridViewModel.yearViewModes, viewMode2)) {
            final MediaGridState mediaGridState = this.displayMediaLists[viewMode2.ordinal()];
            if (mediaGridState == null) {
                return null;
            }
            final Object section = ((Function1) mediaGridState.sectionFactory).invoke(mediaInfo2);
            final long groupKey = ((Number) ((Function1) mediaGridState.groupTimestampFunction).invoke(section)).longValue();
            return (ViewState) ((LongSparseArray) mediaGridState.pendingIndex).get(groupKey);
        }
        return null;
    }

    // True when every media of the group is among the selected media.
    public final boolean isTimeGroupHidden(final ViewMode2 viewMode2, final MediaSectionHeader mediaSectionHeader) {
        Preconditions.verifyAccess(this);
        if (ArrayUtils.contains(MediaGridViewModel.groupedViewModes, viewMode2)) {
            final MediaGridState mediaGridState = this.displayMediaLists[viewMode2.ordinal()];
            if (mediaGridState != null) {
                // Every media in the group is checked with List.contains on the selected keys, so
                // the cost grows with group size times selection size.
                final ViewModeSorter viewModeSorter = (ViewModeSorter) ((LongSparseArray) mediaGridState.mediaSetIndex).get(mediaSectionHeader.timestamp, null);
                if (viewModeSorter != null) {
                    final List selectedMediaKeys = this.getSelectedMediaKeys();
                    final Iterator iterator = viewModeSorter.sortedCache.iterator();
                    while (iterator.hasNext()) {
                        if (!selectedMediaKeys.contains(((MediaInfo2) iterator.next()).getKey())) {
                            return false;
                        }
                    }
                    return true;
                }
                // A header whose timestamp has no group also counts as hidden, while non-grouped
                // modes and unbuilt states give false.
                return true;
            }
        }
        return false;
    }
}
