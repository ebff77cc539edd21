/*
 * Routes events from media sources to a media search view model. The kind fixed at construction
 * picks which switch case invoke runs, with obj as the event source and obj2 as the payload. The
 * cases cover media set additions, removals and updates; changes to the source media list; face
 * group events; result count updates; and the removal of scenes, media types, year-months and
 * location names that may back keyword suggestions. Most cases forward to view model methods. The
 * list change case also keeps the view model's per-media caches, pooled collections and active
 * search result in step with the source list.
 */
package app.gallery.filter;

import app.collection.ChangeAwareList;
import app.collection.CollectionTracking;
import app.collection.ListChange;
import app.collection.LogConfig;
import app.collection.ObservableList;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.event.AppPrefs;
import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;
import kotlin.Unit;
import app.location.LocationManager;
import app.location.LocationNameEvent;
import app.media2.ErrorWithCode;
import app.media2.FaceGroupItem;
import app.media2.FaceManager;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaKeyType;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.PooledRequest;
import app.media2.Scene;
import app.media2.SceneEventsRegistry;
import app.media2.SlotHolder;
import app.media2.TaggedPosition;
import app.media2.Type;
import app.protobuf.ObjectPools;
import app.task.OwnerTrackingLock;
import app.task.ScheduledRunnable;
import kotlin.collections.CollectionsKt;
import android.location.Address;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSearchDataProvider;
import com.taltato.gallery.media.MediaSetType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaSearchUpdateHandler implements Function2 {
    /**
     * Values 0 to 10 select the numbered cases. Any other value, such as the 11 passed for
     * location name removal, runs the default case.
     */
    public final int kind;
    public final com.taltato.gallery.lifecycle.MediaSearchViewModel viewModel;

    public MediaSearchUpdateHandler(com.taltato.gallery.lifecycle.MediaSearchViewModel mediaSearchViewModel, int kind) {
        this.kind = kind;
        this.viewModel = mediaSearchViewModel;
    }

    // The kind selects which event of the view model this handler reacts to.
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // index starts at 0 and serves two purposes: it is the write position when a face group
        // suggestion is replaced, and it is the zero fallback for the result count.
        int index = 0;
        String message = "null";
        com.taltato.gallery.lifecycle.MediaSearchViewModel mediaSearchViewModel = this.viewModel;
        switch (this.kind) {
            case 0: {
                MediaEvents mediaEvents = (MediaEvents) obj;
                PooledRequest pooledRequest = (PooledRequest) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(mediaEvents, "<unused var>");
                Preconditions.checkNotNull(pooledRequest, "e");
                // Kind 0 passes the event's media set key to onMediaSetAdded; kind 1 below does
                // the same with onMediaSetRemoved.
                mediaSearchViewModel.onMediaSetAdded(pooledRequest.key);
                return Unit.INSTANCE;
            }
            case 1: {
                MediaEvents mediaEvents = (MediaEvents) obj;
                PooledRequest pooledRequest = (PooledRequest) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(mediaEvents, "<unused var>");
                Preconditions.checkNotNull(pooledRequest, "e");
                mediaSearchViewModel.onMediaSetRemoved(pooledRequest.key);
                return Unit.INSTANCE;
            }
            case 2: {
                MediaEvents mediaEvents = (MediaEvents) obj;
                PooledRequest pooledRequest = (PooledRequest) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(mediaEvents, "<unused var>");
                Preconditions.checkNotNull(pooledRequest, "e");
                MediaSetKey mediaSetKey = pooledRequest.key;
                MediaSetType type = mediaSetKey.type;
                // The media set type is mapped through the MediaSetTypeMapping table. Mapped
                // values 1 and 2 refresh a cached id, 4 updates a face group, and every other
                // value falls to the default and does nothing.
                switch (MediaSetTypeMapping.$SwitchMap$com$nothing$gallery$media$MediaSetType[type.ordinal()]) {
                    case 1:
                    case 2: {
                        // getMediaSetInfo is reached by casting the media manager to
                        // MediaManagerImpl, so a manager of another class throws
                        // ClassCastException here.
                        MediaSet mediaSetItem = ((MediaManagerImpl) mediaSearchViewModel.getMediaManager()).getMediaSetInfo(mediaSetKey);
                        if (mediaSetItem != null) {
                            long id = mediaSetItem.getId();
                            // put returns the previously stored id, so the section refresher is
                            // posted only when the stored id differs from the new one. For
                            // example, a stored 7 and a new 7 skip the refresh, while a stored 7
                            // and a new 9 post it.
                            if (!Preconditions.equal(mediaSearchViewModel.mediaSetItems.put(mediaSetKey, id), id)) {
                                ScheduledRunnable.tryPostNow(mediaSearchViewModel.sectionRefresher);
                            }
                        } else {
                            // A set that can no longer be found is only logged at error priority;
                            // its entry in mediaSetItems is left in place.
                            String tag = LogConfig.TAG;
                            String galleryTag = TaskUtils.galleryTag(mediaSearchViewModel.getLogTag());
                            String text = "onMediaSetUpdated, media set " + mediaSetKey + " not found";
                            if (text != null) {
                                String textValue = String.valueOf(text);
                                message = textValue == null ? "null" : textValue;
                            }
                            Log.println(6, galleryTag, message);
                        }
                        break;
                    }
                    case 4: {
                        SparseArray sparseArray = mediaSearchViewModel.faceGroupMediaSets;
                        // The face group array is scanned from its last slot down to slot 0. Both
                        // outcomes below break out of the loop, so only the first group whose key
                        // equals the event's key is handled.
                        for (int position = sparseArray.size() - 1; -1 < position; position--) {
                            if (Preconditions.equal(((FaceGroupItem) sparseArray.valueAt(position)).getKey(), mediaSetKey)) {
                                MediaSet updatedItem = ((MediaManagerImpl) mediaSearchViewModel.getMediaManager()).getMediaSetInfo(mediaSetKey);
                                // Fresh info that is null and fresh info that is not a
                                // FaceGroupItem are treated the same way: both fall through to the
                                // not-found log and onMediaSetRemoved below.
                                if (!(updatedItem instanceof FaceGroupItem)) {
                                    updatedItem = null;
                                }
                                FaceGroupItem faceGroupItem = (FaceGroupItem) updatedItem;
                                if (faceGroupItem != null) {
                                    String tag = LogConfig.TAG;
                                    String logTag = mediaSearchViewModel.getLogTag();
                                    // The verbose update message is written only when
                                    // LogConfig.debugEnabled is set. The steps that follow run
                                    // either way.
                                    if (LogConfig.debugEnabled) {
                                        String galleryTag = TaskUtils.galleryTag(logTag);
                                        String text = "onMediaSetUpdated, media set " + mediaSetKey + " updated";
                                        if (text != null) {
                                            String textValue = String.valueOf(text);
                                            if (textValue == null) {
                                                textValue = "null";
                                            }
                                            Log.println(2, galleryTag, textValue);
                                        }
                                    }
                                    // The old entry is read before set overwrites the slot for
                                    // this groupId, so the previous name is still available for
                                    // the comparison that follows.
                                    MediaSet previousItem = (FaceGroupItem) sparseArray.get(faceGroupItem.groupId);
                                    sparseArray.set(faceGroupItem.groupId, faceGroupItem);
                                    // Suggestions are rebuilt only when a group gains its first
                                    // name, going from an empty name to a non-empty one. Renaming
                                    // a group that already had a name skips this.
                                    if (previousItem.getName().length() == 0 && faceGroupItem.getName().length() > 0) {
                                        mediaSearchViewModel.updateKeywordSuggestions(false);
                                    }
                                    // suggestedKeywords is walked with a manual index so the
                                    // matching FaceGroupSuggestion can be replaced in place at the
                                    // same position. Only the first suggestion with this groupId
                                    // is replaced.
                                    Iterator iterator = mediaSearchViewModel.suggestedKeywords.iterator();
                                    while (iterator.hasNext()) {
                                        int nextIndex = index + 1;
                                        Suggestion suggestion = (Suggestion) iterator.next();
                                        if (suggestion instanceof FaceGroupSuggestion && ((FaceGroupSuggestion) suggestion).groupId == faceGroupItem.groupId) {
                                            mediaSearchViewModel.suggestedKeywords.set(index, new FaceGroupSuggestion(faceGroupItem));
                                            break;
                                        }
                                        index = nextIndex;
                                    }
                                    break;
                                }
                                String tag = LogConfig.TAG;
                                String galleryTag = TaskUtils.galleryTag(mediaSearchViewModel.getLogTag());
                                String text = "onMediaSetUpdated, media set " + mediaSetKey + " not found";
                                if (text != null) {
                                    String textValue = String.valueOf(text);
                                    if (textValue == null) {
                                        textValue = "null";
                                    }
                                    Log.println(6, galleryTag, textValue);
                                }
                                // A face group whose media set info is gone is handled exactly as
                                // if its media set had been removed.
                                mediaSearchViewModel.onMediaSetRemoved(mediaSetKey);
                                break;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                return Unit.INSTANCE;
            }
            case 3: {
                ChangeAwareList changeAwareList = (ChangeAwareList) obj;
                ListChange listChange = (ListChange) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(changeAwareList, "<unused var>");
                Preconditions.checkNotNull(listChange, "e");
                mediaSearchViewModel.getClass();
                // The change type is switched on by ordinal. newIndex and count describe the
                // affected range; for example, newIndex 3 with count 2 covers positions 3 and 4.
                // Ordinals 2 and 3 have no case and are ignored.
                int ordinal = listChange.type.ordinal();
                int newIndex = listChange.newIndex;
                int count = listChange.count;
                switch (ordinal) {
                    case 0:
                        // Insertions pass the half-open range to onSourceMediaInfoInserted, so
                        // newIndex 3 and count 2 give the bounds 3 and 5.
                        mediaSearchViewModel.onSourceMediaInfoInserted(newIndex, newIndex + count);
                        break;
                    case 1: {
                        // The removal walks count positions starting at oldIndex and reads each
                        // item from sourceMediaList. It therefore relies on the removed items
                        // still being at those positions when this event arrives.
                        int position = listChange.oldIndex;
                        int end = count + position;
                        while (position < end) {
                            MediaInfo2 mediaInfo = (MediaInfo2) mediaSearchViewModel.sourceMediaList.get(position);
                            MediaKey key = mediaInfo.getKey();
                            // For each removed item, its entries are dropped from knownMedia and
                            // then, each under its own lock, from the address, keyword and group
                            // caches.
                            mediaSearchViewModel.knownMedia.remove(mediaInfo);
                            OwnerTrackingLock addressLock = mediaSearchViewModel.addressLock;
                            if (addressLock != null) {
                                addressLock.lock();
                            } else if (!addressLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                                Trace.beginSection("acquire lock");
                                try {
                                    addressLock.lock();
                                } finally {
                                    Trace.endSection();
                                }
                            }
                            PlainList addressList;
                            try {
                                // The map removal sits in try and the unlock in finally, so the
                                // lock is released even if the removal throws; the keyword and
                                // group steps below follow the same pattern.
                                addressList = (PlainList) mediaSearchViewModel.mediaAddresses.remove(key);
                            } finally {
                                addressLock.unlock();
                            }
                            Address address = null;
                            if (addressList != null) {
                                // Only the first cached address is kept, to be passed to
                                // removeResultMedia. The address list then goes back to the object
                                // pool and is not used again here.
                                address = (Address) CollectionsKt.firstOrNull(addressList);
                                AtomicLong listIds = CollectionTracking.arrayListIds;
                                ObjectPools.recycleList(addressList);
                            }
                            OwnerTrackingLock keywordLock = mediaSearchViewModel.keywordLock;
                            if (keywordLock != null) {
                                keywordLock.lock();
                            } else if (!keywordLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                                Trace.beginSection("acquire lock");
                                try {
                                    keywordLock.lock();
                                } finally {
                                    Trace.endSection();
                                }
                            }
                            PlainList keywordList;
                            try {
                                keywordList = (PlainList) mediaSearchViewModel.mediaKeywordLists.remove(key);
                            } finally {
                                keywordLock.unlock();
                            }
                            if (keywordList != null) {
                                AtomicLong listIds = CollectionTracking.arrayListIds;
                                // Keyword lists, like the group sets below, are returned to the
                                // object pools as soon as they are taken out of their maps.
                                ObjectPools.recycleList(keywordList);
                            }
                            OwnerTrackingLock groupLock = mediaSearchViewModel.groupLock;
                            if (groupLock != null) {
                                groupLock.lock();
                            } else if (!groupLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                                Trace.beginSection("acquire lock");
                                try {
                                    groupLock.lock();
                                } finally {
                                    Trace.endSection();
                                }
                            }
                            HashSet set;
                            try {
                                set = (HashSet) mediaSearchViewModel.mediaGroupSets.remove(key);
                            } finally {
                                groupLock.unlock();
                            }
                            if (set != null) {
                                AtomicLong listIds = CollectionTracking.arrayListIds;
                                ObjectPools.recycleSet(set);
                            }
                            // With an active search, the item is removed from both the
                            // searchResult collection and the shown results. With no search
                            // active, only the caches are cleaned.
                            SearchIndex searchIndex = mediaSearchViewModel.currentSearch;
                            if (searchIndex != null) {
                                searchIndex.searchResult.remove(mediaInfo);
                                mediaSearchViewModel.removeResultMedia(mediaInfo, address);
                            }
                            position++;
                        }
                        break;
                    }
                    case 4: {
                        int end = count + newIndex;
                        while (newIndex < end) {
                            // Each item in the changed range is read at its new index and checked
                            // against the active search, if one exists.
                            MediaInfo2 mediaInfo = (MediaInfo2) mediaSearchViewModel.sourceMediaList.get(newIndex);
                            SearchIndex searchIndex = mediaSearchViewModel.currentSearch;
                            if (searchIndex != null) {
                                // An item already in searchResult is removed and added again, so
                                // the result collection ends up holding the current instance.
                                if (searchIndex.searchResult.remove(mediaInfo)) {
                                    searchIndex.searchResult.add(mediaInfo);
                                } else {
                                    // An item that is not in the result but has a list in
                                    // pendingSearchMedia is dropped from the shown results and
                                    // dispatched again with that pending list.
                                    List list = (List) mediaSearchViewModel.pendingSearchMedia.get(mediaInfo);
                                    if (list != null) {
                                        mediaSearchViewModel.removeResultMedia(mediaInfo, null);
                                        mediaSearchViewModel.dispatchResultMedia(searchIndex, null, null, mediaInfo, list);
                                    }
                                }
                            }
                            newIndex++;
                        }
                        break;
                    }
                    case 5: {
                        AtomicLong listIds = CollectionTracking.arrayListIds;
                        // A pooled list sized to count takes a snapshot of the items in the range
                        // and drops each one from knownMedia. The snapshot is left in
                        // pendingMediaKeys for the next change type to consume.
                        PlainList pendingList = ObjectPools.obtainList();
                        pendingList.ensureCapacity(count);
                        int end = count + newIndex;
                        while (newIndex < end) {
                            MediaInfo2 mediaInfo = (MediaInfo2) mediaSearchViewModel.sourceMediaList.get(newIndex);
                            mediaSearchViewModel.knownMedia.remove(mediaInfo);
                            pendingList.add(mediaInfo);
                            newIndex++;
                        }
                        mediaSearchViewModel.pendingMediaKeys = pendingList;
                        break;
                    }
                    case 6: {
                        // This case consumes the snapshot taken by the previous case and detaches
                        // it from the view model first. A repeat of this change type with no new
                        // snapshot in between therefore does nothing.
                        PlainList pendingList = mediaSearchViewModel.pendingMediaKeys;
                        if (pendingList != null) {
                            mediaSearchViewModel.pendingMediaKeys = null;
                        }
                        if (pendingList != null) {
                            int end = count + newIndex;
                            try {
                                // onSourceMediaInfoReplaced receives the new range and the old
                                // items. The snapshot is recycled in finally, so it returns to the
                                // pool even if that call throws.
                                mediaSearchViewModel.onSourceMediaInfoReplaced(newIndex, end, pendingList);
                            } finally {
                                AtomicLong listIds = CollectionTracking.arrayListIds;
                                ObjectPools.recycleList(pendingList);
                            }
                        }
                        break;
                    }
                    case 7: {
                        SearchIndex searchIndex = mediaSearchViewModel.currentSearch;
                        // The active search's tokens are read before cancelMediaSearch clears the
                        // search, so the same query can be started again from scratch. With no
                        // active search, nothing is restarted.
                        List searchTokens = searchIndex != null ? searchIndex.searchTokens : null;
                        mediaSearchViewModel.cancelMediaSearch();
                        if (searchTokens != null) {
                            mediaSearchViewModel.startNewMediaSearch(searchTokens);
                        }
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
            case 4: {
                SceneEventsRegistry sceneEventsRegistry = (SceneEventsRegistry) obj;
                MediaKeyType mediaKeyType = (MediaKeyType) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(sceneEventsRegistry, "<unused var>");
                Preconditions.checkNotNull(mediaKeyType, "e");
                // Kind 4 looks for a LabeledSceneSet with the removed scene, first in
                // faceSuggestions and then in locationSuggestions, comparing scenes by reference.
                // If neither list has a match, the handler returns without changes.
                Scene scene = mediaKeyType.scene;
                Iterator iterator = mediaSearchViewModel.faceSuggestions.iterator();
                findSuggestion:
                while (true) {
                    if (!iterator.hasNext()) {
                        Iterator iterator2 = mediaSearchViewModel.locationSuggestions.iterator();
                        while (true) {
                            if (!iterator2.hasNext()) {
                                return Unit.INSTANCE;
                            }
                            Suggestion candidate = (Suggestion) iterator2.next();
                            if (candidate instanceof LabeledSceneSet && ((LabeledSceneSet) candidate).scene == scene) {
                                // The labeled break leaves both loops at once, so a match in
                                // either list continues to the log and refresh below.
                                break findSuggestion;
                            }
                        }
                    }
                    Suggestion suggestion = (Suggestion) iterator.next();
                    if (suggestion instanceof LabeledSceneSet && ((LabeledSceneSet) suggestion).scene == scene) {
                        break;
                    }
                }
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag(mediaSearchViewModel.getLogTag());
                String text = "Scene " + scene + " with media removed, invalidate keywords suggestions";
                if (text != null) {
                    String textValue = String.valueOf(text);
                    if (textValue == null) {
                        textValue = "null";
                    }
                    Log.println(5, galleryTag, textValue);
                }
                // Suggestions are rebuilt only after a match was found above; kinds 9, 10 and the
                // default case end with the same call.
                mediaSearchViewModel.updateKeywordSuggestions(false);
                return Unit.INSTANCE;
            }
            case 5: {
                FaceManager faceManager = (FaceManager) obj;
                ErrorWithCode errorWithCode = (ErrorWithCode) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(faceManager, "<unused var>");
                Preconditions.checkNotNull(errorWithCode, "<unused var>");
                // Kinds 5, 6 and 7 ignore their payload and only post the view model's section
                // refresher.
                ScheduledRunnable.tryPostNow(mediaSearchViewModel.sectionRefresher);
                return Unit.INSTANCE;
            }
            case 6: {
                FaceManager faceManager = (FaceManager) obj;
                ErrorWithCode errorWithCode = (ErrorWithCode) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(faceManager, "<unused var>");
                Preconditions.checkNotNull(errorWithCode, "<unused var>");
                ScheduledRunnable.tryPostNow(mediaSearchViewModel.sectionRefresher);
                return Unit.INSTANCE;
            }
            case 7: {
                FaceManager faceManager = (FaceManager) obj;
                ErrorWithCode errorWithCode = (ErrorWithCode) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(faceManager, "<unused var>");
                Preconditions.checkNotNull(errorWithCode, "<unused var>");
                ScheduledRunnable.tryPostNow(mediaSearchViewModel.sectionRefresher);
                return Unit.INSTANCE;
            }
            case 8: {
                ChangeAwareList changeAwareList = (ChangeAwareList) obj;
                ListChange listChange = (ListChange) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(changeAwareList, "<unused var>");
                Preconditions.checkNotNull(listChange, "<unused var>");
                // Kind 8 ignores the change details and publishes the current size of
                // resultMediaList's items as resultMediaCount. When there is no result list, it
                // publishes 0 through index.
                ObservableList observableList = mediaSearchViewModel.resultMediaList;
                Integer resultCount = observableList != null ? Integer.valueOf(observableList.items.size()) : null;
                if (resultCount == null) {
                    resultCount = index;
                }
                mediaSearchViewModel.setProperty(com.taltato.gallery.lifecycle.MediaSearchViewModel.resultMediaCount, resultCount);
                return Unit.INSTANCE;
            }
            case 9: {
                MediaSearchDataProvider mediaSearchDataProvider = (MediaSearchDataProvider) obj;
                SlotHolder slotHolder = (SlotHolder) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(mediaSearchDataProvider, "<unused var>");
                Preconditions.checkNotNull(slotHolder, "e");
                // Kind 9 runs the same two-list search as kind 4, this time for a
                // MediaTypeSuggestion whose mediaType is the payload's owner, compared by
                // reference.
                Type mediaType = slotHolder.owner;
                Iterator iterator = mediaSearchViewModel.faceSuggestions.iterator();
                findSuggestion:
                while (true) {
                    if (!iterator.hasNext()) {
                        Iterator iterator2 = mediaSearchViewModel.locationSuggestions.iterator();
                        while (true) {
                            if (!iterator2.hasNext()) {
                                return Unit.INSTANCE;
                            }
                            Suggestion candidate = (Suggestion) iterator2.next();
                            if (candidate instanceof MediaTypeSuggestion && ((MediaTypeSuggestion) candidate).mediaType == mediaType) {
                                break findSuggestion;
                            }
                        }
                    }
                    Suggestion suggestion = (Suggestion) iterator.next();
                    if (suggestion instanceof MediaTypeSuggestion && ((MediaTypeSuggestion) suggestion).mediaType == mediaType) {
                        break;
                    }
                }
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag(mediaSearchViewModel.getLogTag());
                String text = "Media type " + mediaType + " with media removed, invalidate keywords suggestions";
                if (text != null) {
                    String textValue = String.valueOf(text);
                    if (textValue == null) {
                        textValue = "null";
                    }
                    Log.println(5, galleryTag, textValue);
                }
                mediaSearchViewModel.updateKeywordSuggestions(false);
                return Unit.INSTANCE;
            }
            case 10: {
                MediaSearchDataProvider mediaSearchDataProvider = (MediaSearchDataProvider) obj;
                TaggedPosition taggedPosition = (TaggedPosition) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(mediaSearchDataProvider, "<unused var>");
                Preconditions.checkNotNull(taggedPosition, "e");
                int year = taggedPosition.year;
                // The payload's index is read as the month, and the log adds one to it; for
                // example, index 0 prints as month 1 and index 11 as month 12.
                int month = taggedPosition.index;
                Iterator iterator = mediaSearchViewModel.faceSuggestions.iterator();
                findSuggestion:
                while (true) {
                    if (!iterator.hasNext()) {
                        Iterator iterator2 = mediaSearchViewModel.locationSuggestions.iterator();
                        while (true) {
                            if (!iterator2.hasNext()) {
                                return Unit.INSTANCE;
                            }
                            Suggestion candidate = (Suggestion) iterator2.next();
                            if (candidate instanceof YearMonthSuggestion) {
                                YearMonthSuggestion yearMonthGroup = (YearMonthSuggestion) candidate;
                                // A YearMonthSuggestion matches only when both its year and its
                                // month equal the payload's values.
                                if (yearMonthGroup.year == year && yearMonthGroup.month == month) {
                                    break findSuggestion;
                                }
                            }
                        }
                    }
                    Suggestion suggestion = (Suggestion) iterator.next();
                    if (suggestion instanceof YearMonthSuggestion) {
                        YearMonthSuggestion yearMonthGroup = (YearMonthSuggestion) suggestion;
                        if (yearMonthGroup.year == year && yearMonthGroup.month == month) {
                            break;
                        }
                    }
                }
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag(mediaSearchViewModel.getLogTag());
                String text = "Year-Month " + year + "/" + (month + 1) + " with media removed, invalidate keywords suggestions";
                if (text != null) {
                    String textValue = String.valueOf(text);
                    if (textValue == null) {
                        textValue = "null";
                    }
                    Log.println(5, galleryTag, textValue);
                }
                mediaSearchViewModel.updateKeywordSuggestions(false);
                return Unit.INSTANCE;
            }
            default: {
                LocationManager locationManager = (LocationManager) obj;
                LocationNameEvent locationNameEvent = (LocationNameEvent) obj2;
                AppPrefs keywordsBaseChangedKey = com.taltato.gallery.lifecycle.MediaSearchViewModel.keywordsBaseChangedKey;
                Preconditions.checkNotNull(locationManager, "<unused var>");
                Preconditions.checkNotNull(locationNameEvent, "e");
                // The default case handles a removed location name. It matches a
                // LocationSuggestion by name through Preconditions.equal, rather than by reference
                // as the scene and media type cases do.
                String locationName = locationNameEvent.locationName;
                Iterator iterator = mediaSearchViewModel.faceSuggestions.iterator();
                findSuggestion:
                while (true) {
                    if (!iterator.hasNext()) {
                        Iterator iterator2 = mediaSearchViewModel.locationSuggestions.iterator();
                        while (true) {
                            if (!iterator2.hasNext()) {
                                return Unit.INSTANCE;
                            }
                            Suggestion candidate = (Suggestion) iterator2.next();
                            if ((candidate instanceof LocationSuggestion) && Preconditions.equal(((LocationSuggestion) candidate).locationName, locationName)) {
                                break findSuggestion;
                            }
                        }
                    }
                    Suggestion suggestion = (Suggestion) iterator.next();
                    if ((suggestion instanceof LocationSuggestion) && Preconditions.equal(((LocationSuggestion) suggestion).locationName, locationName)) {
                        break;
                    }
                }
                String tag = LogConfig.TAG;
                String galleryTag = TaskUtils.galleryTag(mediaSearchViewModel.getLogTag());
                // The location name is logged between quotes, so an empty name still shows up in
                // the message.
                String text = "Location name '" + locationName + "' with media removed, invalidate keywords suggestions";
                if (text != null) {
                    String textValue = String.valueOf(text);
                    if (textValue == null) {
                        textValue = "null";
                    }
                    Log.println(5, galleryTag, textValue);
                }
                mediaSearchViewModel.updateKeywordSuggestions(false);
                return Unit.INSTANCE;
            }
        }
    }
}
