/*
 * Keeps a list of the media sets the media manager reports, ordered by a SortComparator built on
 * this view model, and exposes it through MEDIA_SET_LIST_PROPERTY. The constructor subscribes
 * listeners to the manager's added, removed and updated events, then calls startTracking for every
 * key the manager already knows. startTracking either reads a set's information at once or starts
 * an asynchronous lookup, whose pending CancellationSource is kept in trackingTasks. Sets that
 * pass shouldTrack get their key recorded in trackedMediaSetKeys and are added to mediaSetList.
 * removeMediaSet and onMediaSetUpdated keep the list, the key set and the pending lookups in step.
 */
package com.taltato.gallery.lifecycle;

import app.util.MediaOperations;

import kotlin.text.StringsKt;

import app.event.AppPrefs;

import app.gallery.filter.MediaSetListListener;
import app.gallery.filter.MediaSetTaskCallback;
import app.gallery.filter.SortComparator;

import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.MediaSourceConstants;
import app.media2.MediaEvents;

import android.util.Log;

import app.util.StringFormatter;

import app.property.ChainedPropertyRef;

import app.property.PropertyKey;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSetType;

import app.task.CancellationSource;

import app.collection.EmptyObservableList;
import app.collection.TaskUtils;
import app.collection.LogConfig;
import app.collection.MediaList;

import app.core.BaseComponent;


import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.protobuf.Preconditions;

public abstract class MediaSetListViewModel extends MediaSetViewModel {

    public static final ChainedPropertyRef DEFAULT_LOGGER_TAG_HOLDER = new ChainedPropertyRef(MediaSetViewModel.sharedPreferenceKeyHelper);
    /**
     * Reading this property returns the live mediaSetList through getProperty below; the empty
     * list is only the key's declared default.
     */
    public static final PropertyKey<app.collection.ChangeAwareList> MEDIA_SET_LIST_PROPERTY = new PropertyKey(MediaSetListViewModel.class, "MediaSetList", new EmptyObservableList(), 48);

    /**
     * Maps a MediaSetKey to the CancellationSource of its asynchronous information lookup that is
     * still in flight. startTracking and removeMediaSet cancel and drop an entry before doing
     * anything else, so each key has at most one pending lookup.
     */
    public final HashMap trackingTasks = new HashMap();
    /**
     * Holds the listed media sets; the SortComparator that orders them is given this view model.
     */
    public final MediaList mediaSetList = new MediaList(new SortComparator(2, this));
    /**
     * Keys whose media set passed shouldTrack and was added. Being a HashSet, a second
     * startTracking for the same key adds nothing, and removeMediaSet uses it to tell whether a
     * key was ever listed.
     */
    public final HashSet trackedMediaSetKeys = new HashSet();

    public MediaSetListViewModel() {
        this(0);
    }

    public MediaSetListViewModel(int flags) {
        super(0);
        // Follow additions, removals and updates of media sets.
        MediaEvents mediaManager = getMediaManager();
        // Each listener gets this view model and a distinct number, paired with its event here: 0
        // for added, 1 for removed and 2 for updated.
        AppPrefs addedEvent = MediaSourceConstants.mediaSetAddedEvent;
        MediaSetListListener addedListener = new MediaSetListListener(this, 0);
        addSubscription(((BaseComponent) mediaManager).addEventHandler(addedEvent, addedListener));

        MediaEvents mediaManager1 = getMediaManager();
        AppPrefs removedEvent = MediaSourceConstants.mediaSetRemovedEvent;
        MediaSetListListener removedListener = new MediaSetListListener(this, 1);
        addSubscription(((BaseComponent) mediaManager1).addEventHandler(removedEvent, removedListener));

        MediaEvents mediaManager2 = getMediaManager();
        AppPrefs updatedEvent = MediaSourceConstants.mediaSetUpdatedEvent;
        MediaSetListListener updatedListener = new MediaSetListListener(this, 2);
        addSubscription(((BaseComponent) mediaManager2).addEventHandler(updatedEvent, updatedListener));

        // Start tracking media sets.
        Iterator iterator = ((MediaManagerImpl) getMediaManager()).getMediaSetKeys().iterator();
        // Every key already known to the manager goes through startTracking, so sets that existed
        // before this view model was built are listed too.
        while (iterator.hasNext()) {
            startTracking((MediaSetKey) iterator.next());
        }
    }

    /**
     * Puts the five pinned keys first, in the order they are checked, then ordinary sets, then
     * HIDDEN and finally TRASH. Ordinary sets are ordered by descending media count, then by name
     * ignoring case, then by key type and id. Each pinned check returns as soon as either side
     * matches, so a pinned key beats every key tested after it: FAVORITES on the left against
     * LISTED_THIRD gives -1.
     */
    public int compare(MediaSet lhs, MediaSet rhs) {
        if (lhs.equals(rhs)) {
            return 0;
        }
        // Pinned media sets come first, trashed and hidden ones last.
        MediaSetKey pinnedKey = MediaSetKey.LISTED_FIRST;
        if (Preconditions.areEqual(lhs.getKey(), pinnedKey)) {
            return -1;
        }
        if (Preconditions.areEqual(rhs.getKey(), pinnedKey)) {
            return 1;
        }

        pinnedKey = MediaSetKey.FAVORITES;
        if (Preconditions.areEqual(lhs.getKey(), pinnedKey)) {
            return -1;
        }
        if (Preconditions.areEqual(rhs.getKey(), pinnedKey)) {
            return 1;
        }

        pinnedKey = MediaSetKey.LISTED_THIRD;
        if (Preconditions.areEqual(lhs.getKey(), pinnedKey)) {
            return -1;
        }
        if (Preconditions.areEqual(rhs.getKey(), pinnedKey)) {
            return 1;
        }

        pinnedKey = MediaSetKey.LISTED_FOURTH;
        if (Preconditions.areEqual(lhs.getKey(), pinnedKey)) {
            return -1;
        }
        if (Preconditions.areEqual(rhs.getKey(), pinnedKey)) {
            return 1;
        }

        pinnedKey = MediaSetKey.LISTED_FIFTH;
        if (Preconditions.areEqual(lhs.getKey(), pinnedKey)) {
            return -1;
        }
        if (Preconditions.areEqual(rhs.getKey(), pinnedKey)) {
            return 1;
        }

        // TRASH is tested before HIDDEN, so TRASH always lands after HIDDEN. TRASH on the left
        // against HIDDEN returns 1.
        MediaSetKey lastKey = MediaSetKey.TRASH;
        if (Preconditions.areEqual(lhs.getKey(), lastKey)) {
            return 1;
        }
        if (Preconditions.areEqual(rhs.getKey(), lastKey)) {
            return -1;
        }

        lastKey = MediaSetKey.HIDDEN;
        if (Preconditions.areEqual(lhs.getKey(), lastKey)) {
            return 1;
        }
        if (Preconditions.areEqual(rhs.getKey(), lastKey)) {
            return -1;
        }

        // Larger sets come first. 10 media against 3 gives countDiff 7 and returns -1.
        int countDiff = lhs.getMediaCount() - rhs.getMediaCount();
        if (countDiff > 0) {
            return -1;
        }
        if (countDiff < 0) {
            return 1;
        }

        // The true argument makes the name comparison ignore case, so names that differ only in
        // letter case fall through to the key comparison.
        int nameResult = StringsKt.compareTo(lhs.getName(), rhs.getName(), true);
        if (nameResult < 0) {
            return -1;
        }
        if (nameResult > 0) {
            return 1;
        }

        // Type and then id break the remaining ties, so two distinct sets with the same count and
        // name still get a fixed order.
        MediaSetKey lhsKey = lhs.getKey();
        MediaSetKey rhsKey = rhs.getKey();
        int result = lhsKey.type.compareTo(rhsKey.type);
        if (result != 0) {
            return result;
        }
        return lhsKey.id.compareTo(rhsKey.id);
    }

    @Override
    public final <T> T getProperty(PropertyKey<T> property) {
        // The list property is served from the field rather than from stored property values, so
        // callers get the same instance this class changes.
        if (property.equals(MEDIA_SET_LIST_PROPERTY)) {
            return (T) mediaSetList;
        }
        return super.getProperty(property);
    }

    /**
     * A set is listed only when its key is none of the four UNLISTED keys, HIDDEN or TRASH, its
     * key type is not TEMPORARY, and it holds at least one media item. An empty set is skipped.
     */
    public boolean shouldTrack(MediaSet mediaSet) {
        MediaSetKey key = mediaSet.getKey();
        return !Preconditions.areEqual(key, MediaSetKey.UNLISTED_FIRST) && !Preconditions.areEqual(key, MediaSetKey.UNLISTED_SECOND)
                && !Preconditions.areEqual(key, MediaSetKey.UNLISTED_THIRD) && !Preconditions.areEqual(key, MediaSetKey.HIDDEN)
                && !Preconditions.areEqual(key, MediaSetKey.UNLISTED_FOURTH) && !Preconditions.areEqual(key, MediaSetKey.TRASH)
                && mediaSet.getKey().type != MediaSetType.TEMPORARY && mediaSet.getMediaCount() > 0;
    }

    /**
     * Logs at verbose level when debug logging is on, then appends the set to mediaSetList. It
     * does not consult shouldTrack or trackedMediaSetKeys; startTracking checks those before
     * calling it.
     */
    public void onMediaSetAdded(MediaSet mediaSet) {
        String tag = LogConfig.TAG;
        String logTag = getLogTag();
        if (LogConfig.debugEnabled) {
            String galleryTag = TaskUtils.galleryTag(logTag);
            String message = StringFormatter.withPrefix(mediaSet.getKey(), "onMediaSetAdded, media set: ");
            String text;
            // A null message or text is logged as the literal "null".
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(2, galleryTag, text);
        }
        mediaSetList.add(mediaSet);
    }

    /**
     * A pending lookup for the key is cancelled and removed first, so only the lookup started by
     * this call stays registered in trackingTasks.
     */
    public final void startTracking(MediaSetKey key) {
        HashMap tasks = this.trackingTasks;
        CancellationSource previousTask = (CancellationSource) tasks.remove(key);
        if (previousTask != null) {
            previousTask.cancel();
        }

        // When the manager already has the information, the set is handled synchronously. A set
        // that fails shouldTrack, or whose key is already tracked, is dropped without any change
        // to the list.
        MediaSet mediaSet = ((MediaManagerImpl) getMediaManager()).getMediaSetInfo(key);
        if (mediaSet != null) {
            if (shouldTrack(mediaSet) && trackedMediaSetKeys.add(key)) {
                String tag = LogConfig.TAG;
                String logTag = getLogTag();
                if (LogConfig.debugEnabled) {
                    String galleryTag = TaskUtils.galleryTag(logTag);
                    String message = StringFormatter.withPrefix(key, "onMediaSetAdded, start tracking media set ");
                    String text;
                    if (message == null || (text = message.toString()) == null) {
                        text = "null";
                    }
                    Log.println(2, galleryTag, text);
                }
                onMediaSetAdded(mediaSet);
            }
            return;
        }

        // Information is not ready yet, get it asynchronously.
        CancellationSource task = new CancellationSource();
        // The token is stored before the request starts, so removeMediaSet or a later
        // startTracking can cancel it. The completion goes to a MediaSetTaskCallback that carries
        // this key and token.
        tasks.put(key, task);
        MediaOperations.getMediaSetInfoAsync(getMediaManager(), key, task)
                .addCompletionListener(new MediaSetTaskCallback(this, key, task, 0));
    }

    /**
     * Only logs at this level. removeMediaSet calls it after the set has been taken out of
     * mediaSetList.
     */
    public void onMediaSetRemoved(MediaSet mediaSet) {
        String tag = LogConfig.TAG;
        String logTag = getLogTag();
        if (LogConfig.debugEnabled) {
            String galleryTag = TaskUtils.galleryTag(logTag);
            String message = StringFormatter.withPrefix(mediaSet.getKey(), "onMediaSetRemoved, media set: ");
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(2, galleryTag, text);
        }
    }

    /**
     * Cancels any pending lookup for the key, then forgets the key. An untracked key stops here,
     * with a log line when debug logging is on. For a tracked key the list is searched by
     * position, and only the first entry with that key is removed before onMediaSetRemoved runs.
     */
    public final void removeMediaSet(MediaSetKey key) {
        CancellationSource task = (CancellationSource) trackingTasks.remove(key);
        if (task != null) {
            task.cancel();
        }

        boolean removed = trackedMediaSetKeys.remove(key);
        String text = "null";
        if (!removed) {
            String tag = LogConfig.TAG;
            String logTag = getLogTag();
            if (LogConfig.debugEnabled) {
                String galleryTag = TaskUtils.galleryTag(logTag);
                String message = StringFormatter.concat("onMediaSetRemoved, media set ", key, " is not tracked");
                if (message != null) {
                    String value = message.toString();
                    if (value != null) {
                        text = value;
                    }
                }
                Log.println(2, galleryTag, text);
                return;
            }
        } else {
            // Scans by index because the matching position is needed for removeAt and for the log
            // message.
            MediaList list = this.mediaSetList;
            int size = list.items.size();
            for (int i = 0; i < size; i++) {
                MediaSet mediaSet = (MediaSet) list.items.get(i);
                if (Preconditions.areEqual(mediaSet.getKey(), key)) {
                    String tag = LogConfig.TAG;
                    String logTag = getLogTag();
                    if (LogConfig.debugEnabled) {
                        String galleryTag = TaskUtils.galleryTag(logTag);
                        String message = "onMediaSetRemoved, remove media set " + key + " at position " + i;
                        if (message != null) {
                            String value = message.toString();
                            if (value != null) {
                                text = value;
                            }
                        }
                        Log.println(2, galleryTag, text);
                    }
                    list.removeAt(i);
                    onMediaSetRemoved(mediaSet);
                    return;
                }
            }
        }
    }

    /**
     * Replaces the listed entry that has the same key. If no entry has that key, the set is handed
     * to onMediaSetAdded.
     */
    public void onMediaSetUpdated(MediaSet mediaSet) {
        MediaList list = this.mediaSetList;
        MediaSetKey key = mediaSet.getKey();
        String tag = LogConfig.TAG;
        String logTag = getLogTag();
        if (LogConfig.debugEnabled) {
            String galleryTag = TaskUtils.galleryTag(logTag);
            String message = StringFormatter.withPrefix(key, "onMediaSetUpdated, media set: ");
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(2, galleryTag, text);
        }

        // Linear search by key. index ends at the position of the first match, or -1 when the
        // iterator runs out; a key held by the third entry gives 2.
        Iterator iterator = list.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Preconditions.areEqual(((MediaSet) iterator.next()).getKey(), key)) {
                break;
            }
            index++;
        }

        if (index >= 0) {
            // When replace reports false, the old entry is removed by position and the new set is
            // added, so the update still reaches the list.
            if (!list.replace((MediaSet) list.items.get(index), mediaSet, false)) {
                list.removeAt(index);
                list.add(mediaSet);
            }
            return;
        }
        onMediaSetAdded(mediaSet);
    }
}
