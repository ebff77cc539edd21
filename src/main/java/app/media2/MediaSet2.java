/*
 * Tracks a media set's membership as committed media (mediaMap and the newest-first default list)
 * plus three pending queues: additions, updates and removal keys. The queuing methods only record
 * a change, invalidate the set and raise the HasPendingMediaChange property. commitChangedMedia
 * later moves those changes, in limited batches, into the map, the default list and every list
 * opened through openMediaInfoList, adjusting the photo and video counts and the current media. A
 * cached state restored from JSON (cover media and counts) can stand in for the live state, and
 * getDetails and getMediaCount read from it.
 */
package app.media2;

import app.media2.MediaEvents;
import android.content.SharedPreferences;
import android.os.Trace;
import android.util.Log;

import app.util.StringFormatter;
import app.protobuf.Preconditions;
import app.collection.LogConfig;
import app.collection.MediaList;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.core.OnceCloseable;
import app.core.SwitchThunk;
import app.core.TripleDispatcher;
import app.event.AppPrefs;
import app.event.EventDispatcher;
import app.event.MediaSetListSource;
import app.event.Subscription;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;
import kotlin.collections.CollectionsKt;
import app.lazy.LazyPreferences;
import app.property.PropertyKey;
import app.property.PropertyOwner;
import app.property.PropertyStore;
import app.task.ScheduledRunnable;
import app.util.JsonConversionsKt;
import app.util.MediaMetadataReader;
import app.util.MediaUtils;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaSet2 extends OnceCloseable implements MediaSetListSource, PropertyOwner {
    public static final AppPrefs mediaInvalidatedEvent = new AppPrefs(MediaSet2.class, "MediaInvalidated");
    /**
     * True while queued changes wait for a commit. Queuing methods set it when something changed,
     * except for update-only changes made through putMedia. commitChangedMedia clears it once no
     * additions or removals remain, and doClose clears it as well.
     */
    public static final PropertyKey hasPendingMediaChangeKey = new PropertyKey(MediaSet2.class, "HasPendingMediaChange", Boolean.FALSE, 48);
    public static final PropertyKey informationKey = new PropertyKey(MediaSet2.class, "Information", MediaInfoHelper.DEFAULT_INFORMATION, 48);
    /**
     * While a set is in this shared registry, scheduleCommit only marks updatePending and
     * tryCommit refuses, as if a commit were already under way.
     */
    public static final HashSet activeSets = new HashSet<>();
    public static int openCount = 0;
    public static ScheduledRunnable sharedScheduler = null;
    public static long lastChangeTime;
    public final String logTag;
    public final PropertyStore propertyStore;
    public final MediaEvents mediaManager;
    /**
     * Pending additions by key. Each queuing method removes a key from the other two queues before
     * queuing it, so a key waits in at most one of addedMedia, updatedMedia and removedKeys.
     */
    public final HashMap addedMedia;
    public final HashMap updatedMedia;
    /**
     * Committed media by key; outside the cached state its size is the set's media count.
     */
    public final HashMap mediaMap;
    public final HashSet removedKeys;
    public final EventDispatcher eventBus;
    public final MediaSetKey mediaSetKey;
    /**
     * Sorted by MediaComparator.DEFAULT_SORT. openMediaInfoList hands out this same list for taken
     * time descending, so a commit edits it once and skips it while walking the open lists.
     */
    public final MediaList defaultMediaInfoList;
    /** The same list (the set's media, newest first), under the name the dispatch tasks read. */
    public final MediaList mediaList;
    /**
     * Runs HostTask kind 0 on the main handler; scheduleCommit drives it with a zero delay.
     */
    public final ScheduledRunnable commitScheduler;
    /**
     * Drawn from a shared counter, so every instance has its own id, even one made again for the
     * same key.
     */
    public final long creationId;
    /**
     * Indexes handed out by openMediaInfoList; every commit mirrors its removals, updates and
     * additions into each of them.
     */
    public final ArrayList openMediaInfoLists;
    public final LazyPreferences preferences;
    /**
     * Cover key most recently applied by invalidateCoverMedia; null until the first one.
     */
    public MediaKey coverMediaKey;
    public MediaKey lastCoverKey;
    /**
     * Scratch list shared by the three commit stages and kept between commits; each stage clears
     * it before storing it back.
     */
    public PlainList reusableList;
    public ScheduledRunnable updateScheduler;
    /**
     * Moved by commits: to the first of the default list after a removal of it or after updates,
     * and to the latest-taken addition when that is newer.
     */
    public MediaInfo2 currentMedia;
    /**
     * Cover media restored by restoreState; read instead of currentMedia while usingCachedState is
     * set.
     */
    public MediaInfo2 cachedMediaInfo;
    public int videoCount;
    public int photoCount;
    public int cachedVideoCount;
    public int cachedPhotoCount;
    public boolean ready;
    /**
     * True only while commitChangedMedia runs; scheduleCommit then defers through updatePending.
     */
    public boolean committing;
    public boolean visible;
    /**
     * A commit requested while another was running or waiting with the shared committer;
     * commitChangedMedia schedules it when it finishes.
     */
    public boolean updatePending;
    public boolean coverInvalidated;
    /**
     * While set, details and counts come from the restored cached* fields instead of the committed
     * media.
     */
    public boolean usingCachedState;

    /**
     * Admits only media that are not read-only, trashed, hidden or excluded, and whose processing
     * state has ordinal 0 or 2, which is NONE or PROCESSING_BY_GALLERY in MediaKind's order.
     */
    public boolean isDisplayable(MediaInfo2 mediaInfo) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        if (!mediaInfo.isReadOnly() && !mediaInfo.isTrashed() && !MediaUtils.isHidden(mediaInfo) && !MediaUtils.isExcluded(mediaInfo)) {
            int ordinal = mediaInfo.getLocation().ordinal();
            if (ordinal == 0 || ordinal == 2) {
                return true;
            }
        }
        return false;
    }

    public MediaSet2(MediaEvents mediaManager, MediaSetKey mediaSetKey) {
        Preconditions.checkNotNullParameter(mediaManager, "mediaManager");
        Preconditions.checkNotNullParameter(mediaSetKey, "key");
        this.propertyStore = new PropertyStore(this, new TripleDispatcher(4, (MediaSet2) this));
        this.ready = true;
        this.logTag = getClass().getSimpleName();
        this.mediaSetKey = mediaSetKey;
        this.mediaManager = mediaManager;
        ((BaseComponent) mediaManager).verifyAccess();
        this.addedMedia = new HashMap();
        this.updatedMedia = new HashMap();
        this.removedKeys = new HashSet();
        this.commitScheduler = new ScheduledRunnable(Preconditions.mainHandler(), new HostTask((MediaSet2) this, 0));
        this.eventBus = new EventDispatcher(this);
        this.defaultMediaInfoList = new MediaList(MediaComparator.DEFAULT_SORT);
        // An alias of the default list, not a copy, so both names always show the same content.
        this.mediaList = this.defaultMediaInfoList;
        this.creationId = MediaInfoDefaults.nextId.getAndIncrement();
        this.mediaMap = new HashMap();
        this.openMediaInfoLists = new ArrayList();
        // Preferences are resolved on first get through SwitchThunk kind 7; the cover preference
        // key is read and removed through them.
        this.preferences = new LazyPreferences(new SwitchThunk(7, (MediaSet2) this));
    }

    /**
     * Only taken time descending reuses the default list. Any other order builds a new list from
     * the committed map with its own comparator, so queued changes reach it only with the next
     * commit. Every index is registered, so later commits keep it current.
     */
    public final SortedMediaList openMediaInfoList(SortKey sortKey, SortOrder sortDirection) {
        Preconditions.checkNotNullParameter(sortKey, "sortKey");
        Preconditions.checkNotNullParameter(sortDirection, "sortDirection");
        Preconditions.checkAccess(this);
        MediaList list = sortKey == SortKey.TAKEN_TIME && sortDirection == SortOrder.DESCENDING ? this.defaultMediaInfoList : new MediaList(new MediaComparator(sortKey, sortDirection), this.mediaMap.values());
        MediaInfoIndex index = new MediaInfoIndex(list);
        this.openMediaInfoLists.add(index);
        if (LogConfig.verbose) {
            Log.println(2, TaskUtils.tagFor(this.logTag), StringFormatter.prefixed(this.openMediaInfoLists.size(), "openMediaInfoList, count: "));
        }
        return new SortedMediaList(this, index, sortKey, sortDirection);
    }

    /**
     * Never returns null: without a current media, or when its key is null, it returns
     * MediaKey.INVALID_KEY, which invalidateCoverMedia can compare like any other key.
     */
    public MediaKey getCoverKey() {
        MediaInfo2 mediaInfo = this.currentMedia;
        if (mediaInfo != null) {
            MediaKey key = mediaInfo.getKey();
            if (key != null) {
                return key;
            }
        }
        return MediaKey.INVALID_KEY;
    }

    /**
     * Hook called by commitChangedMedia for each new media before the lists are extended; the base
     * does nothing.
     */
    public void onMediaAdded(MediaInfo2 mediaInfo) {
    }

    /**
     * Hook called by commitChangedMedia for each media taken from the map, before the lists drop
     * it; the base does nothing.
     */
    public void onMediaRemoved(MediaInfo2 mediaInfo) {
    }

    /**
     * Hook called after the default list has swapped in the new info and before the open lists do.
     */
    public void onMediaUpdated(MediaInfo2 oldMediaInfo, MediaInfo2 newMediaInfo) {
        Preconditions.checkNotNullParameter(newMediaInfo, "mediaInfo");
    }

    /**
     * Queues the given keys for removal. A committed key goes to removedKeys, and its pending
     * addition and update are dropped. An uncommitted key only loses its pending entries.
     */
    public final void discardMedia(PlainList<MediaKey> mediaKeys) {
        Preconditions.checkAccess(this);
        if (this.closed.get()) {
            return;
        }
        boolean hasChanges = false;
        for (MediaKey mediaKey : mediaKeys) {
            if (this.mediaMap.containsKey(mediaKey)) {
                this.addedMedia.remove(mediaKey);
                this.updatedMedia.remove(mediaKey);
                // Only a newly queued removal counts for a committed key, so discarding it twice
                // changes nothing the second time.
                hasChanges |= this.removedKeys.add(mediaKey);
            } else {
                boolean isAdded = this.addedMedia.remove(mediaKey) != null;
                hasChanges |= this.updatedMedia.remove(mediaKey) != null;
                hasChanges |= isAdded;
            }
        }
        if (hasChanges) {
            MediaInfoHelper.invalidate(this);
            propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.TRUE);
        }
    }

    /**
     * Queues each displayable media as an addition and cancels any queued removal or update of the
     * same key. Media that are not displayable are skipped here, not removed.
     */
    public final void addMedia(PlainList<MediaInfo2> media) {
        Preconditions.checkAccess(this);
        if (this.closed.get()) {
            return;
        }
        boolean hasChanges = false;
        Iterator<MediaInfo2> iterator = media.iterator();
        while (iterator.hasNext()) {
            MediaInfo2 item = iterator.next();
            if (isDisplayable(item)) {
                MediaKey key = item.getKey();
                // The non-short-circuit | makes sure the key leaves both removedKeys and
                // updatedMedia, whichever of them held it.
                boolean isMapped = this.removedKeys.remove(key) | (this.updatedMedia.remove(key) != null);
                // A change counts when the stored addition differs by equals from the one it
                // replaced, or when a queued entry was cancelled.
                hasChanges |= !Preconditions.areEqual(this.addedMedia.put(key, item), item) | isMapped;
            }
        }
        if (hasChanges) {
            MediaInfoHelper.invalidate(this);
            propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.TRUE);
        }
    }

    /**
     * Builds a fresh snapshot on every call. In the cached state the cover and counts come from
     * the restored values, so a restored pc of 3 and vc of 2 give a mediaCount of 5 before
     * anything is committed.
     */
    public MediaSet getDetails() {
        MediaSet details = new MediaSet(this.mediaSetKey);
        details.currentMedia = this.usingCachedState ? this.cachedMediaInfo : this.currentMedia;
        details.idle = isIdle();
        details.creationId = this.creationId;
        if (this.usingCachedState) {
            details.mediaInfo = this.cachedMediaInfo;
            details.mediaCount = this.cachedPhotoCount + this.cachedVideoCount;
            details.photoCount = this.cachedPhotoCount;
            details.videoCount = this.cachedVideoCount;
        } else {
            details.mediaInfo = this.usingCachedState ? this.cachedMediaInfo : this.currentMedia;
            details.mediaCount = this.mediaMap.size();
            details.photoCount = this.photoCount;
            details.videoCount = this.videoCount;
        }
        return details;
    }

    /**
     * With isKeepAlive nothing happens. Otherwise all queued changes are dropped, with a priority
     * 5 log of each non-empty queue's count, the pending flag is cleared and the saved cover
     * preference is removed.
     */
    @Override
    public void doClose(boolean isKeepAlive) {
        if (isKeepAlive) {
            return;
        }
        if (!this.addedMedia.isEmpty()) {
            Log.println(5, TaskUtils.tagFor(this.logTag), StringFormatter.wrapCount("close, drop ", " media to be added", this.addedMedia.size()));
            this.addedMedia.clear();
        }
        if (!this.removedKeys.isEmpty()) {
            Log.println(5, TaskUtils.tagFor(this.logTag), StringFormatter.wrapCount("close, drop ", " media to be removed", this.removedKeys.size()));
            this.removedKeys.clear();
        }
        if (!this.updatedMedia.isEmpty()) {
            Log.println(5, TaskUtils.tagFor(this.logTag), StringFormatter.wrapCount("close, drop ", " media to be updated", this.updatedMedia.size()));
            this.updatedMedia.clear();
        }
        this.propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.FALSE);
        ((SharedPreferences) this.preferences.get()).edit().remove(getCoverPreferenceKey()).apply();
    }

    /**
     * Property reads, writes and observers go to propertyStore, which also holds
     * HasPendingMediaChange and Information.
     */
    @Override
    public final Object getProperty(PropertyKey property) {
        Preconditions.checkNotNullParameter(property, "property");
        return this.propertyStore.getProperty(property);
    }

    @Override
    public final void setProperty(PropertyKey property, Object value) {
        Preconditions.checkNotNullParameter(property, "property");
        this.propertyStore.setProperty(property, value);
    }

    @Override
    public final Subscription observeProperty(PropertyKey property, Function4 observer) {
        Preconditions.checkNotNullParameter(property, "property");
        return this.propertyStore.observeProperty(property, observer);
    }

    @Override
    public final boolean test() {
        return this.propertyStore.test();
    }

    /**
     * Handlers are registered per event key on this set's own EventDispatcher.
     */
    @Override
    public final Closeable subscribe(AppPrefs key, Function2 handler) {
        Preconditions.checkNotNullParameter(key, "event");
        return this.eventBus.subscribe(key, handler);
    }

    // Applies queued removals, updates and additions; each stage handles at most the count left over by the previous one.
    public static final void commitChangedMedia(MediaSet2 baseMediaFilter, int constraint) {
        // A closed set commits nothing and leaves its queues as they are.
        if (baseMediaFilter.closed.get()) {
            return;
        }
        HashMap mediaMap = baseMediaFilter.mediaMap;
        // While committing is true, scheduleCommit only records updatePending. The outer finally
        // block resets the flag even when a stage throws.
        baseMediaFilter.committing = true;
        try {
            Trace.beginSection("MS commit changed media");
            try {
                boolean hasMediaChanges = false;
                boolean hasMediaInfoChanges = false;
                // limit is shared by the stages. With a constraint of 10 and 4 removals, 3 updates
                // and 5 additions queued, it removes 4 (limit 6), updates 3 (limit 3) and adds 3,
                // leaving 2 additions queued.
                int limit = constraint;
                if (!baseMediaFilter.removedKeys.isEmpty()) {
                    int removeCount = Math.min(limit, baseMediaFilter.removedKeys.size());
                    Trace.beginSection("MS remove media [" + removeCount + "]");
                    try {
                        // Reuses the scratch list kept from the last stage or commit, growing it
                        // to this batch's size.
                        PlainList removedMedia = baseMediaFilter.reusableList;
                        if (removedMedia != null) {
                            removedMedia.ensureCapacity(removeCount);
                        } else {
                            removedMedia = new PlainList(removeCount, 0, 0);
                        }
                        int removed = 0;
                        Iterator iterator = baseMediaFilter.removedKeys.iterator();
                        while (iterator.hasNext()) {
                            MediaKey mediaKey = (MediaKey) iterator.next();
                            // The key leaves the queue before the lookup, so a key with no
                            // committed media is dropped without counting toward removeCount.
                            iterator.remove();
                            MediaInfo2 removedItem = (MediaInfo2) mediaMap.remove(mediaKey);
                            if (removedItem == null) {
                                continue;
                            }
                            removedMedia.add(removedItem);
                            // Counts follow the runtime class: ExtendedMediaInfo counts as a
                            // photo, ExtendedMediaInfo2 as a video, and any other class as
                            // neither.
                            if (removedItem instanceof ExtendedMediaInfo) {
                                baseMediaFilter.photoCount--;
                            } else if (removedItem instanceof ExtendedMediaInfo2) {
                                baseMediaFilter.videoCount--;
                            }
                            baseMediaFilter.onMediaRemoved(removedItem);
                            removed++;
                            if (removed >= removeCount) {
                                break;
                            }
                        }
                        limit -= removed;
                        if (removed > 0) {
                            // The default list must hold every media removed from the map;
                            // otherwise the map and the list disagree, and the commit throws.
                            if (!baseMediaFilter.defaultMediaInfoList.removeAllOf(removedMedia, false)) {
                                throw new RuntimeException("Inconsistent media state in media set " + baseMediaFilter.mediaSetKey + ".");
                            }
                            if (baseMediaFilter.openMediaInfoLists.size() > 0) {
                                Iterator iterator2 = baseMediaFilter.openMediaInfoLists.iterator();
                                while (iterator2.hasNext()) {
                                    MediaInfoIndex mediaInfoIndex = (MediaInfoIndex) iterator2.next();
                                    // Each open index drops the keys from its own map. Its list is
                                    // edited only when it is a separate list, because the default
                                    // list was already edited above.
                                    HashMap mediaMap2 = mediaInfoIndex.mediaByKey;
                                    MediaList mediaList = mediaInfoIndex.mediaInfoList;
                                    Iterator iterator3 = removedMedia.iterator();
                                    while (iterator3.hasNext()) {
                                        mediaMap2.remove(((MediaInfo2) iterator3.next()).getKey());
                                    }
                                    if (mediaList != baseMediaFilter.defaultMediaInfoList) {
                                        if (!mediaList.removeAllOf(removedMedia, false)) {
                                            throw new RuntimeException("Inconsistent media state in media set " + baseMediaFilter.mediaSetKey + ".");
                                        }
                                    }
                                }
                            }
                            // Only when the current media itself was removed does it move to the
                            // new first of the default list, or to null if that list is now empty.
                            if (!CollectionsKt.contains(baseMediaFilter.defaultMediaInfoList, baseMediaFilter.currentMedia)) {
                                baseMediaFilter.currentMedia = (MediaInfo2) CollectionsKt.firstOrNull(baseMediaFilter.defaultMediaInfoList);
                                hasMediaChanges = true;
                            }
                            hasMediaInfoChanges = true;
                        }
                        removedMedia.clear();
                        baseMediaFilter.reusableList = removedMedia;
                    } finally {
                        Trace.endSection();
                    }
                }
                if (!baseMediaFilter.updatedMedia.isEmpty()) {
                    int updateCount = Math.min(limit, baseMediaFilter.updatedMedia.size());
                    Trace.beginSection("MS update media [" + updateCount + "]");
                    try {
                        PlainList updatedMedia = baseMediaFilter.reusableList;
                        if (updatedMedia != null) {
                            updatedMedia.ensureCapacity(updateCount);
                        } else {
                            updatedMedia = new PlainList(updateCount, 0, 0);
                        }
                        int updated = 0;
                        Iterator iterator4 = baseMediaFilter.updatedMedia.entrySet().iterator();
                        while (iterator4.hasNext()) {
                            Map.Entry next4 = (Map.Entry) iterator4.next();
                            MediaKey key = (MediaKey) next4.getKey();
                            MediaInfo2 value = (MediaInfo2) next4.getValue();
                            iterator4.remove();
                            // An update for a key that is not committed yet goes back to the
                            // additions, unless one is already queued. It is not counted, and the
                            // add stage of this same commit picks it up.
                            MediaInfo2 previousItem = (MediaInfo2) mediaMap.remove(key);
                            if (previousItem == null) {
                                baseMediaFilter.addedMedia.putIfAbsent(key, value);
                                continue;
                            }
                            mediaMap.put(key, value);
                            updatedMedia.add(value);
                            // A failed replacement is only logged at priority 6, whereas a failed
                            // removal or addition throws.
                            if (!baseMediaFilter.defaultMediaInfoList.replaceOne(previousItem, value, true)) {
                                Log.println(6, TaskUtils.tagFor(baseMediaFilter.logTag), "commitChangedMedia, unable to replace updated media " + value.getKey() + " in default media info list of " + baseMediaFilter.mediaSetKey);
                            }
                            baseMediaFilter.onMediaUpdated(previousItem, value);
                            updated++;
                            if (updated >= updateCount) {
                                break;
                            }
                        }
                        limit -= updated;
                        if (updated > 0) {
                            if (baseMediaFilter.openMediaInfoLists.size() > 0) {
                                Iterator iterator5 = baseMediaFilter.openMediaInfoLists.iterator();
                                while (iterator5.hasNext()) {
                                    MediaInfoIndex mediaInfoIndex2 = (MediaInfoIndex) iterator5.next();
                                    HashMap mediaMap3 = mediaInfoIndex2.mediaByKey;
                                    MediaList mediaList2 = mediaInfoIndex2.mediaInfoList;
                                    Iterator iterator6 = updatedMedia.iterator();
                                    while (iterator6.hasNext()) {
                                        MediaInfo2 mediaInfo = (MediaInfo2) iterator6.next();
                                        // Open indexes replace only media they already hold; keys
                                        // they lack are skipped.
                                        MediaInfo2 previousInfo = (MediaInfo2) mediaMap3.get(mediaInfo.getKey());
                                        if (previousInfo != null) {
                                            mediaMap3.put(mediaInfo.getKey(), mediaInfo);
                                            if (mediaList2 != baseMediaFilter.defaultMediaInfoList && !mediaList2.replaceOne(previousInfo, mediaInfo, true)) {
                                                Log.println(6, TaskUtils.tagFor(baseMediaFilter.logTag), "commitChangedMedia, unable to replace updated media " + mediaInfo.getKey() + " in opened media info list of " + baseMediaFilter.mediaSetKey);
                                            }
                                        }
                                    }
                                }
                            }
                            // After updates the current media is reset to the first of the default
                            // list, because an update can move an item within the sort.
                            MediaInfo2 currentMedia2 = (MediaInfo2) CollectionsKt.firstOrNull(baseMediaFilter.defaultMediaInfoList);
                            if (!Preconditions.areEqual(baseMediaFilter.currentMedia, currentMedia2)) {
                                baseMediaFilter.currentMedia = currentMedia2;
                                hasMediaChanges = true;
                            }
                            hasMediaInfoChanges = true;
                        }
                        updatedMedia.clear();
                        baseMediaFilter.reusableList = updatedMedia;
                    } finally {
                        Trace.endSection();
                    }
                }
                if (!baseMediaFilter.addedMedia.isEmpty()) {
                    int addCount = Math.min(limit, baseMediaFilter.addedMedia.size());
                    Trace.beginSection("MS add media [" + addCount + "]");
                    try {
                        PlainList addedMedia = baseMediaFilter.reusableList;
                        if (addedMedia != null) {
                            addedMedia.ensureCapacity(addCount);
                        } else {
                            addedMedia = new PlainList(addCount, 0, 0);
                        }
                        // A latestTakenTime of 0 means nothing has been picked yet, so the first
                        // addition always wins and later ones win only when taken later. Taken
                        // times of 50, 80 and 70 pick the one at 80.
                        MediaInfo2 latestMedia = null;
                        int added = 0;
                        long latestTakenTime = 0L;
                        Iterator iterator7 = baseMediaFilter.addedMedia.values().iterator();
                        while (iterator7.hasNext()) {
                            MediaInfo2 item = (MediaInfo2) iterator7.next();
                            iterator7.remove();
                            // A key that is already committed becomes a pending update that is not
                            // counted. The update stage has already run, so it waits for the next
                            // commit.
                            if (mediaMap.putIfAbsent(item.getKey(), item) != null) {
                                baseMediaFilter.updatedMedia.putIfAbsent(item.getKey(), item);
                            } else {
                                addedMedia.add(item);
                                if (latestTakenTime == 0L || MediaUtils.takenTime(item) > latestTakenTime) {
                                    latestTakenTime = MediaUtils.takenTime(item);
                                    latestMedia = item;
                                }
                                if (item instanceof ExtendedMediaInfo) {
                                    baseMediaFilter.photoCount++;
                                } else if (item instanceof ExtendedMediaInfo2) {
                                    baseMediaFilter.videoCount++;
                                }
                                baseMediaFilter.onMediaAdded(item);
                                added++;
                                if (added >= addCount) {
                                    break;
                                }
                            }
                        }
                        if (added > 0) {
                            // As with removals, the default list must accept every addition, or
                            // the commit throws.
                            if (!baseMediaFilter.defaultMediaInfoList.addAllOf(addedMedia, false)) {
                                throw new RuntimeException("Inconsistent media state in media set " + baseMediaFilter.mediaSetKey + ".");
                            }
                            if (baseMediaFilter.openMediaInfoLists.size() > 0) {
                                Iterator iterator8 = baseMediaFilter.openMediaInfoLists.iterator();
                                while (iterator8.hasNext()) {
                                    MediaInfoIndex mediaInfoIndex3 = (MediaInfoIndex) iterator8.next();
                                    HashMap mediaMap4 = mediaInfoIndex3.mediaByKey;
                                    MediaList mediaList3 = mediaInfoIndex3.mediaInfoList;
                                    Iterator iterator9 = addedMedia.iterator();
                                    while (iterator9.hasNext()) {
                                        MediaInfo2 mediaInfo2 = (MediaInfo2) iterator9.next();
                                        mediaMap4.put(mediaInfo2.getKey(), mediaInfo2);
                                    }
                                    if (mediaList3 != baseMediaFilter.defaultMediaInfoList) {
                                        if (!mediaList3.addAllOf(addedMedia, false)) {
                                            throw new RuntimeException("Inconsistent media state in media set " + baseMediaFilter.mediaSetKey + ".");
                                        }
                                    }
                                }
                            }
                            MediaInfo2 currentMedia = baseMediaFilter.currentMedia;
                            // The current media moves to the newest addition only when none is set
                            // or the current one was taken earlier; on equal times it stays.
                            if (currentMedia == null || MediaUtils.takenTime(currentMedia) < latestTakenTime) {
                                baseMediaFilter.currentMedia = latestMedia;
                                hasMediaChanges = true;
                            }
                            hasMediaInfoChanges = true;
                        }
                        addedMedia.clear();
                        baseMediaFilter.reusableList = addedMedia;
                    } finally {
                        Trace.endSection();
                    }
                }
                // Both calls run while committing is still true. Outside the cached state they
                // only set updatePending, which the finally block below turns into a single
                // scheduled commit.
                if (hasMediaChanges && !baseMediaFilter.usingCachedState) {
                    baseMediaFilter.scheduleCommit();
                }
                if (hasMediaInfoChanges) {
                    baseMediaFilter.scheduleCommit();
                }
            } finally {
                Trace.endSection();
            }
        } finally {
            baseMediaFilter.committing = false;
            // A request recorded during the commit is scheduled now that committing is false. In
            // the cached state scheduleCommit has already scheduled directly.
            if (!baseMediaFilter.usingCachedState && baseMediaFilter.updatePending) {
                baseMediaFilter.updatePending = false;
                baseMediaFilter.scheduleCommit();
            }
        }
        // The pending flag clears once no additions or removals wait, even if updates remain.
        // Leaving the cached state also requires an empty update queue and isDrained being false.
        if (baseMediaFilter.addedMedia.isEmpty() && baseMediaFilter.removedKeys.isEmpty()) {
            baseMediaFilter.propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.FALSE);
            if (baseMediaFilter.updatedMedia.isEmpty() && baseMediaFilter.usingCachedState && !baseMediaFilter.isDrained()) {
                baseMediaFilter.setUsingCachedState(false);
            }
        }
    }

    /**
     * Hook run as the set leaves the cached state, before the saved cover is looked up; the base
     * does nothing.
     */
    public void onStateReset() {
    }

    /**
     * True when the key is committed or queued for adding or updating, unless a removal of it is
     * queued.
     */
    public final boolean containsMedia(MediaKey mediaKey) {
        Preconditions.checkNotNullParameter(mediaKey, "mediaKey");
        return (this.mediaMap.containsKey(mediaKey) || this.addedMedia.containsKey(mediaKey) || this.updatedMedia.containsKey(mediaKey)) && !this.removedKeys.contains(mediaKey);
    }

    /**
     * Queues a displayable media as an update, or refreshes its queued addition when there is one.
     * A media that is no longer displayable is queued for removal instead. Every change
     * invalidates the set and returns true.
     */
    public final boolean putMedia(MediaInfo2 mediaInfo) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkAccess(this);
        MediaKey key = mediaInfo.getKey();
        boolean hasChanges;
        // Set when only the pending update entry changed; such changes leave the pending flag alone.
        boolean updateOnly;
        if (isDisplayable(mediaInfo)) {
            boolean isMapped = this.removedKeys.remove(key);
            boolean changed;
            // A queued addition stays an addition, now carrying the newer info.
            if (this.addedMedia.remove(key) != null) {
                this.addedMedia.put(key, mediaInfo);
                changed = true;
                updateOnly = false;
            } else {
                // put returns the previously queued info. An equal one means nothing changed, so
                // putting the same info twice returns false the second time.
                changed = !Preconditions.areEqual(this.updatedMedia.put(key, mediaInfo), mediaInfo);
                updateOnly = changed;
            }
            hasChanges = changed | isMapped;
        } else {
            // Handled as a removal, which raises the pending flag itself when it changes
            // something.
            hasChanges = removeMediaKey(key);
            updateOnly = false;
        }
        if (hasChanges) {
            MediaInfoHelper.invalidate(this);
            // Only a changed pending update leaves the flag as it is; a cancelled removal with no
            // other change still raises it.
            if (!updateOnly) {
                this.propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.TRUE);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns whether anything changed. A committed key is queued for removal and loses its
     * pending entries; an uncommitted key only loses its pending entries. Removing the same key
     * twice returns false the second time.
     */
    public final boolean removeMediaKey(MediaKey mediaKey) {
        Preconditions.checkNotNullParameter(mediaKey, "mediaKey");
        Preconditions.checkAccess(this);
        if (this.closed.get()) {
            return false;
        }
        if (this.mediaMap.containsKey(mediaKey)) {
            this.addedMedia.remove(mediaKey);
            this.updatedMedia.remove(mediaKey);
            if (this.removedKeys.add(mediaKey)) {
                MediaInfoHelper.invalidate(this);
                this.propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.TRUE);
                return true;
            }
            return false;
        }
        boolean isAdded = this.addedMedia.remove(mediaKey) != null;
        // The non-short-circuit | makes sure both queues drop the key.
        if ((this.updatedMedia.remove(mediaKey) != null) | isAdded) {
            MediaInfoHelper.invalidate(this);
            this.propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.TRUE);
            return true;
        }
        return false;
    }

    /**
     * Drops what the set derived from its media: the cover is picked again and the details are
     * built anew by the next commit, which tells the listeners.
     */
    public final void invalidate() {
        this.coverInvalidated = true;
        // When the cover changed, invalidateCoverMedia has already scheduled a commit, so one is
        // scheduled here only otherwise.
        if (!invalidateCoverMedia()) {
            scheduleCommit();
        }
    }

    /**
     * Returns true only when covers are supported and the current cover key differs from the last
     * one applied. In that case it stores the key, clears coverInvalidated and schedules a commit.
     * The base never supports covers.
     */
    public final boolean invalidateCoverMedia() {
        if (supportsCoverMedia()) {
            MediaKey coverKey = this.getCoverKey();
            if (!Preconditions.areEqual(coverKey, this.coverMediaKey)) {
                // The first cover, with no earlier key, is applied without a log line.
                if (this.coverMediaKey != null) {
                    Log.println(3, TaskUtils.tagFor(this.logTag), "invalidateCoverMedia, change media cover from " + this.coverMediaKey + " to " + coverKey);
                }
                this.coverMediaKey = coverKey;
                this.coverInvalidated = false;
                scheduleCommit();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A visibility change schedules a commit. Becoming visible in the cached state also posts
     * HostTask kind 1 on the media manager's handler.
     */
    public final void setVisible(boolean isVisible) {
        if (this.visible != isVisible) {
            this.visible = isVisible;
            scheduleCommit();
            if (isVisible && this.usingCachedState) {
                ((BaseComponent) this.mediaManager).handler.post(new HostTask(this, 1));
            }
        }
    }

    /**
     * Matches getDetails: restored photos plus videos in the cached state, committed media
     * otherwise.
     */
    public final int getMediaCount() {
        if (this.usingCachedState) {
            return this.cachedPhotoCount + this.cachedVideoCount;
        }
        return this.mediaMap.size();
    }

    /**
     * Commits all pending changes at once when no commit is running, waiting or queued with the
     * shared committer; false when it cannot, and the caller then schedules one.
     */
    public final boolean tryCommit() {
        if (this.closed.get() || this.committing || this.updatePending || activeSets.contains(this)) {
            return false;
        }
        // Integer.MAX_VALUE lifts the stage limits, so every queue drains in this call, except
        // additions turned into updates, which wait for the next commit.
        commitChangedMedia(this, Integer.MAX_VALUE);
        return true;
    }

    /**
     * In the cached state a commit is scheduled at once and any deferred request is dropped.
     * Otherwise it is scheduled only when nothing is pending, running or registered in activeSets,
     * and is recorded in updatePending for commitChangedMedia to replay.
     */
    public final void scheduleCommit() {
        if (this.closed.get()) {
            return;
        }
        if (this.usingCachedState) {
            this.updatePending = false;
            this.commitScheduler.schedule(0L);
        } else if (!this.updatePending && !this.committing && !activeSets.contains(this)) {
            this.commitScheduler.schedule(0L);
        } else {
            this.updatePending = true;
        }
    }

    /**
     * True in the cached state, while invisible, or while the pending-change property is true;
     * getDetails copies it into idle.
     */
    public final boolean isIdle() {
        return this.usingCachedState || !this.visible || ((Boolean) this.propertyStore.getProperty(hasPendingMediaChangeKey)).booleanValue();
    }

    /**
     * True while invisible, or while in the cached state with changes pending; commitChangedMedia
     * leaves the cached state only when this is false.
     */
    public boolean isDrained() {
        return !this.visible || (this.usingCachedState && ((Boolean) getProperty(hasPendingMediaChangeKey)).booleanValue());
    }

    /**
     * Subclasses with a cover return true, which enables invalidateCoverMedia and the saved cover
     * lookup in setUsingCachedState.
     */
    public boolean supportsCoverMedia() {
        return false;
    }

    /**
     * The set key's string followed by ".cover_media"; setUsingCachedState reads it and doClose
     * removes it.
     */
    public final String getCoverPreferenceKey() {
        return this.mediaSetKey + ".cover_media";
    }

    /**
     * Queues a displayable media as an addition, just as addMedia does for one item, cancelling
     * any queued removal or update. Unlike putMedia, it ignores media that are not displayable
     * instead of removing them.
     */
    public final boolean updateMedia(MediaInfo2 mediaInfo) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");
        Preconditions.checkAccess(this);
        if (this.closed.get()) {
            return false;
        }
        if (isDisplayable(mediaInfo)) {
            MediaKey key = mediaInfo.getKey();
            boolean isMapped = this.removedKeys.remove(key) | (this.updatedMedia.remove(key) != null);
            if (!Preconditions.areEqual(this.addedMedia.put(key, mediaInfo), mediaInfo) | isMapped) {
                MediaInfoHelper.invalidate(this);
                this.propertyStore.updateValue(hasPendingMediaChangeKey, Boolean.TRUE);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Writes the cover as "lm" and the photo and video counts as "pc" and "vc", taking cached
     * values in the cached state so that a restore round-trips them. A JSONException leaves
     * unchecked.
     */
    public void saveCachedState(JSONObject state) {
        MediaInfoRecord mediaInfoRecord;
        try {
            MediaInfo2 mediaInfo = this.usingCachedState ? this.cachedMediaInfo : this.currentMedia;
            if (mediaInfo != null && (mediaInfoRecord = MediaMetadataReader.toRecord(mediaInfo)) != null) {
                state.put("lm", mediaInfoRecord.toJson());
            }
            int savedPhotoCount = this.usingCachedState ? this.cachedPhotoCount : this.photoCount;
            int savedVideoCount = this.usingCachedState ? this.cachedVideoCount : this.videoCount;
            // Zero counts are left out; restoreState's optInt reads a missing key as 0.
            if (savedPhotoCount > 0) {
                state.put("pc", savedPhotoCount);
            }
            if (savedVideoCount > 0) {
                state.put("vc", savedVideoCount);
            }
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * The cover is taken from "lm" only when the JSON converts to a MediaInfo2, and a commit is
     * then scheduled. Counts always come from optInt, so missing keys give 0.
     */
    public void restoreState(JSONObject state) {
        Preconditions.checkNotNullParameter(state, "state");
        JSONObject mediaJson = state.optJSONObject("lm");
        if (mediaJson != null) {
            Object mediaInfoRecord = JsonConversionsKt.fromJson(mediaJson, null);
            MediaInfo2 mediaInfo = mediaInfoRecord instanceof MediaInfo2 ? (MediaInfo2) mediaInfoRecord : null;
            if (mediaInfo != null) {
                this.cachedMediaInfo = mediaInfo;
                this.scheduleCommit();
            }
        }
        this.cachedPhotoCount = state.optInt("pc");
        this.cachedVideoCount = state.optInt("vc");
    }

    /**
     * Restores first, then enters the cached state, so getDetails shows the restored values until
     * commitChangedMedia leaves it.
     */
    public final void restoreCachedState(JSONObject state) {
        Preconditions.checkNotNullParameter(state, "state");
        if (LogConfig.verbose) {
            Log.println(2, TaskUtils.tagFor(this.logTag), "restoreCachedState");
        }
        restoreState(state);
        setUsingCachedState(true);
    }

    /**
     * Does nothing when the state is unchanged. Leaving the cached state drops the restored cover,
     * calls onStateReset and, for sets with covers, searches the committed media for the saved id.
     * A commit is scheduled unless invalidateCoverMedia already scheduled one.
     */
    public final void setUsingCachedState(boolean isUsing) {
        if (this.usingCachedState != isUsing) {
            this.usingCachedState = isUsing;
            boolean coverChanged = false;
            if (isUsing) {
                if (LogConfig.verbose) {
                    Log.println(2, TaskUtils.tagFor(this.logTag), String.valueOf(StringFormatter.prefixed(this.mediaSetKey, "setIsUsingCachedState, enter, media set: ")));
                }
            } else {
                if (LogConfig.verbose) {
                    Log.println(2, TaskUtils.tagFor(this.logTag), String.valueOf(StringFormatter.prefixed(this.mediaSetKey, "setIsUsingCachedState, exit, media set: ")));
                }
                this.cachedMediaInfo = null;
                onStateReset();
                if (supportsCoverMedia()) {
                    String savedMediaPath = ((SharedPreferences) this.preferences.get()).getString(this.getCoverPreferenceKey(), null);
                    if (savedMediaPath != null) {
                        Iterator iterator = this.defaultMediaInfoList.iterator();
                        while (iterator.hasNext()) {
                            MediaInfo2 mediaInfo = (MediaInfo2) iterator.next();
                            // The preference holds a media id, compared with each committed key's
                            // mediaId; the first match becomes the cover key.
                            if (Preconditions.areEqual(mediaInfo.getKey().mediaId, savedMediaPath)) {
                                this.coverMediaKey = mediaInfo.getKey();
                                this.coverInvalidated = true;
                                coverChanged = this.invalidateCoverMedia();
                                break;
                            }
                        }
                    }
                }
            }
            if (!coverChanged) {
                this.scheduleCommit();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed, while
        // the original JSONException propagates unchanged.
        throw (T) thrown;
    }
}
