/*
 * Keeps the explore screen's two sorted lists, face groups and scene groups, in step with the
 * media manager. Each list has a key map beside it, so an update finds and replaces the set
 * already shown instead of adding a second copy. The constructor sorts both lists by GROUP_ORDER
 * and attaches ExploreListUpdater callbacks to the lists and to the manager's added, removed and
 * updated events. It then feeds every set the manager already knows through
 * onMediaSetAddedOrUpdated, which ignores sets of any other type.
 */
package com.taltato.gallery.lifecycle;

import app.util.MediaSetRequests;

import app.collection.PlainList;

import app.core.BaseComponent;
import app.core.LazyComponent;

import app.gallery.filter.ExploreListUpdater;

import app.media2.FaceGroupItem;
import app.media2.MediaEvents;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.MediaSourceConstants;
import app.media2.MediaThumbnailCache;
import app.media2.PooledRequest;
import app.media2.SceneGroupKey;

import android.util.Log;

import app.util.StringFormatter;

import app.property.PropertyKey;

import com.taltato.gallery.media.MediaManagerImpl;

import app.collection.ChangeKeys;
import app.collection.LogConfig;
import app.collection.MediaList;
import app.collection.TaskUtils;
import app.collection.ValidatedList;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public final class ExploreViewModel extends MediaViewModel {
    public static final PropertyKey TotalFaceGroupMediaSetCount =
            new PropertyKey(ExploreViewModel.class, "TotalFaceGroupMediaSetCount", 0, 48);

    public static final PropertyKey TotalSceneGroupMediaSetCount =
            new PropertyKey(ExploreViewModel.class, "TotalSceneGroupMediaSetCount", 0, 48);
    // The totals under the names that other callers use.
    public static final PropertyKey FACE_GROUP_COUNT = TotalFaceGroupMediaSetCount;
    public static final PropertyKey SCENE_GROUP_COUNT = TotalSceneGroupMediaSetCount;
    public final MediaList faceGroupMediaSetList;
    /**
     * Key to the FaceGroupItem now in faceGroupMediaSetList. It is kept in step with that list so
     * an update can hand replace the exact old instance.
     */
    public final HashMap<MediaSetKey, MediaSet> faceGroupMediaSetsById;
    public final MediaList sceneGroupMediaSetList;
    /**
     * Key to the SceneGroupKey set now in sceneGroupMediaSetList, kept in step with that list in
     * the same way as the face-group map.
     */
    public final HashMap<MediaSetKey, SceneGroupKey> sceneGroupMediaSetsById;
    public final ValidatedList faceGroupUpdateTrigger;
    public final LazyComponent mediaManagerProvider2;
    public final ValidatedList sceneGroupUpdateTrigger;
    public final MediaThumbnailCache thumbnailCache;

    /**
     * Order of the face and scene groups shown: groups with more media first, then by name.
     */
    public static final Comparator GROUP_ORDER = (first, second) -> {
        MediaSet group1 = (MediaSet) first;
        MediaSet group2 = (MediaSet) second;
        // Integer.compare with the arguments swapped gives descending count and cannot overflow;
        // for example, counts 10 and 3 put the 10-item group first. Ties fall to names, where
        // String.valueOf turns a null name into "null" rather than throwing.
        int order = Integer.compare(group2.getMediaCount(), group1.getMediaCount());
        return order != 0 ? order : String.valueOf(group1.getName()).compareTo(String.valueOf(group2.getName()));
    };

    public ExploreViewModel() {
        super(0);
        faceGroupMediaSetList = new MediaList(GROUP_ORDER);
        faceGroupMediaSetList.observe(ChangeKeys.CHANGED_KEY, new ExploreListUpdater(this, 0));
        faceGroupMediaSetsById = new HashMap<>();
        sceneGroupMediaSetList = new MediaList(GROUP_ORDER);
        sceneGroupMediaSetList.observe(ChangeKeys.CHANGED_KEY, new ExploreListUpdater(this, 1));
        sceneGroupMediaSetsById = new HashMap<>();
        faceGroupUpdateTrigger = new ValidatedList();
        // Resolves the MediaEvents component lazily; the constructor forces it at once, both to
        // subscribe and to list existing keys.
        mediaManagerProvider2 = new LazyComponent(MediaEvents.class, false, null);
        sceneGroupUpdateTrigger = new ValidatedList();
        thumbnailCache = new MediaThumbnailCache(33554432L);
        MediaEvents mediaManager2 = (MediaEvents) mediaManagerProvider2.getValue();
        MediaEvents.Companion.getClass();
        BaseComponent component = (BaseComponent) mediaManager2;

        // The integer given to each ExploreListUpdater is all that tells these callbacks apart: 2
        // for added, 3 for removed and 4 for updated sets, as 0 and 1 do for the face and scene
        // list changes above.
        addSubscription(component.subscribe(MediaSourceConstants.mediaSetAddedEvent, new ExploreListUpdater(this, 2)));
        addSubscription(component.subscribe(MediaSourceConstants.mediaSetRemovedEvent, new ExploreListUpdater(this, 3)));
        addSubscription(component.subscribe(MediaSourceConstants.mediaSetUpdatedEvent, new ExploreListUpdater(this, 4)));

        // Seeds both lists with sets that existed before the subscriptions. Each key goes through
        // a pooled request, and refresh sits in finally, so it runs even when the handler throws.
        for (MediaSetKey key : (Set<MediaSetKey>) ((MediaManagerImpl) mediaManager2).getMediaSetKeys()) {
            PooledRequest request = MediaSetRequests.obtainMediaSetRequest(key);
            try {
                onMediaSetAddedOrUpdated(request);
            } finally {
                request.refresh();
            }
        }
    }

    @Override
    public final void onActivationChanged(boolean active) {
        // Empties the thumbnail cache on every activation change, in either direction.
        thumbnailCache.clear();
    }

    public final void onMediaSetAddedOrUpdated(PooledRequest requestData) {
        MediaSetKey key = requestData.key;
        // The set is looked up fresh by key. A null result, or a type other than FaceGroupItem and
        // SceneGroupKey, fails both tests below and changes nothing.
        MediaSet mediaSet = ((MediaManagerImpl) mediaManagerProvider2.getValue()).getMediaSetInfo(key);
        if (mediaSet instanceof FaceGroupItem) {
            // Removing first both tells an update from an add and frees the slot; put then stores
            // the new instance under the same key.
            FaceGroupItem oldItem = (FaceGroupItem) faceGroupMediaSetsById.remove(key);
            if (oldItem != null) {
                String logTag = getLogTag();
                if (LogConfig.verboseEnabled) {
                    Log.v(TaskUtils.galleryTag(logTag), StringFormatter.concat("onMediaSetAddedOrUpdated, media set ", key, " updated"));
                }
                faceGroupMediaSetsById.put(key, mediaSet);
                // The old instance taken from the map is what replace looks for in the sorted
                // list.
                faceGroupMediaSetList.replace(oldItem, mediaSet, false);
            } else {
                String logTag = getLogTag();
                if (LogConfig.verboseEnabled) {
                    Log.v(TaskUtils.galleryTag(logTag), StringFormatter.concat("onMediaSetAddedOrUpdated, media set ", key, " added"));
                }
                faceGroupMediaSetsById.put(key, mediaSet);
                faceGroupMediaSetList.add(mediaSet);
            }
        } else if (mediaSet instanceof SceneGroupKey) {
            // Same add-or-replace steps as the face-group branch, applied to the scene-group map
            // and list.
            SceneGroupKey oldSceneItem = sceneGroupMediaSetsById.remove(key);
            if (oldSceneItem != null) {
                String logTag = getLogTag();
                if (LogConfig.verboseEnabled) {
                    Log.v(TaskUtils.galleryTag(logTag), StringFormatter.concat("onMediaSetAddedOrUpdated, media set ", key, " updated"));
                }
                sceneGroupMediaSetsById.put(key, (SceneGroupKey) mediaSet);
                sceneGroupMediaSetList.replace(oldSceneItem, mediaSet, false);
            } else {
                String logTag = getLogTag();
                if (LogConfig.verboseEnabled) {
                    Log.v(TaskUtils.galleryTag(logTag), StringFormatter.concat("onMediaSetAddedOrUpdated, media set ", key, " added"));
                }
                sceneGroupMediaSetsById.put(key, (SceneGroupKey) mediaSet);
                sceneGroupMediaSetList.add(mediaSet);
            }
        }
    }
}
