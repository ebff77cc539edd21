/*
 * Tracks which media belong to which scenes and loads localized text labels for scenes and scene
 * groups. collectScenes reads a media item's stored scene list from its extras, drops scenes in
 * excluded groups and expands the rest through their related scenes. putScenesToExtras writes such
 * a list back through the media manager, optionally merged with what is already stored.
 * setupLabels loads labels from string resources on first use and again after a locale change,
 * then builds the lookup maps that getLabels and getSceneGroups read. Several scratch collections
 * are instance fields reused across calls, so the public entry points assert the main thread.
 */
package com.taltato.gallery.media;

import app.util.MediaOperations;
import app.util.MediaUtils;
import app.util.ScenePredicates;

import app.protobuf.TraceKeyUtils;
import app.protobuf.ListUtils;
import app.protobuf.ObjectPools;

import kotlin.text.StringsKt;

import app.core.BaseComponent;
import app.core.LazyComponent;

import app.entry.callbacks.DispatchRunnable;
import app.entry.callbacks.SwitchLambda;

import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaInfoHelper;
import app.media2.MediaKey;
import app.media2.ReadOnlyIdSet;
import app.media2.Scene;
import app.media2.SceneEventTypes;
import app.media2.SceneEventsRegistry;
import app.media2.SceneGroup;
import app.media2.SceneList;

import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.taltato.gallery.GalleryApplication;

import app.event.AppPrefs;

import app.task.ScheduledRunnable;
import app.task.SchedulingPolicy;
import app.task.ThreadLocalHolder;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.PooledEntry;
import app.collection.TaskUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.collection.ArrayUtils;
import kotlin.enums.EnumEntries;

import androidx.collection.MutableIntSet;

import kotlin.enums.EnumEntries;

import app.util.StringFormatter;

import app.protobuf.Preconditions;

/**
 * Reaches media through a lazily created MediaEvents component. The remove methods post
 * sceneRemovedType events when a scene's last media item leaves it.
 */
public final class SceneManagerImpl extends BaseComponent implements SceneEventsRegistry {

    /**
     * Two-entry key list passed to removeMediaExtrasAsync to drop the stored scene data; its size
     * also presizes extrasBuffer.
     */
    public static final List EMPTY_LABELS = Preconditions.listOf(new String[]{"", ""});
    /**
     * One-entry key list removed when an empty, non-accumulating scene set is written.
     */
    public static final List EMPTY_LABEL_LIST = Preconditions.singletonList("");
    public static final int MAX_CAPACITY;

    /**
     * Cleared on a locale change so that setupLabels reloads every label list from resources.
     */
    public boolean labelsLoaded;
    /**
     * Guards the scene-to-groups build so it runs once; a second run would append duplicate groups
     * to the same lists.
     */
    public boolean groupMapBuilt;
    /**
     * Created on the first scheduleDispatch call and reused afterwards, so one runnable is posted
     * per pending batch.
     */
    public ScheduledRunnable dispatcher;

    /**
     * Union of every scene and scene-group label in its resource spelling; cleared when the locale
     * changes.
     */
    public final HashSet allLabels;
    /**
     * Pooled label lists indexed by Scene.ordinal(); an entry is null when the scene has no label
     * resource.
     */
    public final PlainList[] sceneLabels;
    /**
     * Pooled label lists indexed by SceneGroup.ordinal(); an entry is null when the group has no
     * label resource.
     */
    public final PlainList[] sceneGroupLabels;
    /**
     * Locale the loaded labels belong to, compared against the application's locale property on
     * each setupLabels call.
     */
    public Locale locale;
    /**
     * Media of each scene keyed by MediaKey, indexed by Scene.index rather than ordinal; 65536
     * slots cover every index from 0 to 65535.
     */
    public final HashMap<MediaKey, MediaInfo2>[] mediaByScene;
    public final LazyComponent mediaManagerLazy;
    /** The media manager under the name that other callers use (set with mediaManagerLazy). */
    public final LazyComponent mediaManagerProvider;
    /**
     * When empty, scheduleDispatch returns without posting anything.
     */
    public final HashMap<MediaKey, MediaInfo2> pendingMedia;
    /**
     * Lower-cased label to pooled list of SceneGroups; one label can map to several groups.
     */
    public final HashMap labelToGroups;
    /**
     * Pooled list of the groups containing each scene, indexed by Scene.ordinal(); built from
     * group membership, not from labels, so a locale change leaves it alone.
     */
    public final PlainList[] sceneToGroups;
    public final HashMap labelToScenes;
    /**
     * Indices of scenes whose mediaByScene map is non-empty; an index is dropped when its map
     * empties.
     */
    public final MutableIntSet sparseSceneIndex;
    // The same set as sparseSceneIndex, under the name the scene walkers read.
    public final MutableIntSet pendingScenes;
    /**
     * Holds the one or two extras entries built by putScenesToExtras; cleared in a finally block
     * after each put.
     */
    public final ArrayList extrasBuffer;
    public final HashSet pendingKeys;
    /**
     * Work queue for the related-scene expansion in collectScenes; always cleared before that
     * method returns true.
     */
    public final ArrayList scenesBuffer;
    /**
     * Shared by removeMediaInfo and the accumulate path of putScenesToExtras. Both clear it when
     * done, so it is empty between calls.
     */
    public final HashSet<Scene> scenesScratch;

    static {
        AppPrefs prefs = GalleryApplication.componentSelectedInChooserEvent;
        AppPrefs prefs1 = GalleryApplication.componentSelectedInChooserEvent;
        MAX_CAPACITY = 64;
    }

    public SceneManagerImpl() {
        EnumEntries entries = Scene.ENTRIES;
        this.allLabels = new HashSet();
        this.sceneLabels = new PlainList[entries.size()];
        this.sceneGroupLabels = new PlainList[SceneGroup.ENTRIES.size()];
        this.locale = Locale.getDefault();
        this.mediaByScene = new HashMap[65536];
        // The media manager is resolved on demand; onFirstInitialize forces it so later getValue
        // calls find it ready.
        this.mediaManagerLazy = new LazyComponent(this, MediaEvents.class, new SwitchLambda(6, this));
        this.mediaManagerProvider = this.mediaManagerLazy;
        this.pendingMedia = new HashMap();
        this.labelToGroups = new HashMap();
        this.sceneToGroups = new PlainList[entries.size()];
        this.labelToScenes = new HashMap();
        this.sparseSceneIndex = new MutableIntSet();
        this.pendingScenes = this.sparseSceneIndex;
        this.extrasBuffer = new ArrayList(EMPTY_LABELS.size());
        this.pendingKeys = new HashSet();
        this.scenesBuffer = new ArrayList();
        this.scenesScratch = new HashSet();
    }

    @Override
    public final void onFirstInitialize() {
        requireApplication();
        this.mediaManagerLazy.initialize();
    }

    /**
     * Fills scenes from the media's stored scene list and returns true when the stored value is a
     * SceneList or absent. Returns false when the media has no extras, or when the stored value
     * has the wrong type; in that case the bad entries are removed. Without the sceneCounter bit
     * in flags the output set is cleared first; with it, results are added to what the caller
     * already put there.
     */
    public final boolean collectScenes(MediaInfo2 mediaInfo, HashSet scenes, long flags) {
        Preconditions.checkNotNull(mediaInfo, "mediaInfo");
        Preconditions.checkNotNull(scenes, "scenes");
        Preconditions.checkMainThread(this);
        // Media with no extras at all report false and leave the output set untouched.
        if (!MediaUtils.hasExtras(mediaInfo, "")) {
            return false;
        }
        if (!MediaUtils.hasExtraKey(mediaInfo, "", 12)) {
            getComponentName();
        }

        // The stored value decides the branch: a SceneList is expanded, null means "no scenes",
        // and anything else is treated as corrupt.
        Map extras = mediaInfo.getAttributes();
        Object extra = extras.get("");
        if (extra instanceof SceneList) {
            SceneEventTypes eventTypes = SceneEventsRegistry.SCENE_EVENTS;
            eventTypes.getClass();
            // The sceneCounter bit means "accumulate": callers such as putScenesToExtras pass it
            // to merge stored scenes into a set they have already filled.
            if ((flags & SceneEventTypes.sceneCounter) == 0) {
                scenes.clear();
            }
            ReadOnlyIdSet ids = null;
            // Optional set of scene-group ids; a missing or wrongly typed entry is treated as an
            // empty set, which disables filtering.
            Object idsObj = extras.get("sm.esg");
            if (idsObj instanceof ReadOnlyIdSet) {
                ids = (ReadOnlyIdSet) idsObj;
            }
            if (ids == null) {
                ids = ReadOnlyIdSet.EMPTY;
            }

            boolean filterByLabels = !ids.isEmpty();
            ArrayList buffer = this.scenesBuffer;
            if (!filterByLabels) {
                buffer.addAll((Collection) extra);
            } else {
                // Keep only scenes that belong to none of the listed scene groups
                Iterator it = ((SceneList) extra).iterator();
                while (it.hasNext()) {
                    Scene scene = (Scene) it.next();

                    boolean matched = false;
                    int i = -1;
                    // Scans the id array in order and stops at the first group containing the
                    // scene; each id is resolved with SceneGroup.fromId and must map to a group.
                    while (true) {
                        short[] values = ids.values;
                        boolean hasNext = i < values.length;
                        if (hasNext) {
                            i++;
                            hasNext = i < values.length;
                        }
                        if (!hasNext) {
                            break;
                        }
                        int size2 = values.length;
                        if (i < 0 || i >= size2) {
                            throw new IllegalStateException();
                        }
                        short index = values[i];
                        SceneGroup sceneGroup = SceneGroup.fromId(index);
                        Preconditions.requireNonNull(sceneGroup);
                        if (sceneGroup.scenes.contains(scene)) {
                            matched = true;
                            break;
                        }
                    }

                    if (!matched) {
                        buffer.add(scene);
                    }
                }
            }

            // Filtered scenes go into the output before expansion, so the add calls below return
            // false for them and they are not queued twice.
            scenes.addAll(buffer);

            // Breadth-first closure over relatedScenes: buffer grows while it is walked, and a
            // scene is queued only when scenes.add reports it new, so cycles end. Example: A
            // relates to B, and B relates to A and C. The buffer grows [A], then [A,B], then
            // [A,B,C]; A is not re-added and the walk stops at index 3.
            try {
                int index = 0;
                while (index < buffer.size()) {
                    List related = ((Scene) buffer.get(index)).relatedScenes;
                    for (Object item : related) {
                        if (scenes.add(item)) {
                            buffer.add(item);
                        }
                    }
                    index++;
                }
            } finally {
                // Emptied even if a cast fails, so the next call starts with an empty queue.
                buffer.clear();
            }

            return true;
        }

        // An absent scene entry counts as a valid empty list and returns true; the output is still
        // cleared unless accumulating.
        if (extra == null) {
            SceneEventTypes eventTypes = SceneEventsRegistry.SCENE_EVENTS;
            eventTypes.getClass();
            if ((flags & SceneEventTypes.sceneCounter) == 0) {
                scenes.clear();
            }
            return true;
        }

        // Logged at priority 6 (error); the stored scene entries are then removed asynchronously
        // so the bad value is not read again.
        String msg = "getScenesFromMediaExtrasOrNull, invalid values in extras of media " + mediaInfo.getKey();
        Log.println(6, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
        MediaOperations.removeMediaExtrasAsync((MediaEvents) this.mediaManagerLazy.getValue(), mediaInfo.getKey(), (Iterable) EMPTY_LABELS);
        return false;
    }

    /**
     * Replaces the contents of labels with the scene's loaded labels, loading or reloading them
     * first through setupLabels; a scene without a label resource yields an empty list.
     */
    public final void getLabels(Scene scene, List labels) {
        Preconditions.checkNotNull(labels, "labels");
        Preconditions.checkMainThread(this);
        setupLabels();
        SceneEventTypes eventTypes = SceneEventsRegistry.SCENE_EVENTS;
        eventTypes.getClass();
        // No flags are passed here, so the output list is always cleared first
        labels.clear();

        // Indexed by ordinal, matching how setupLabels filled the array.
        PlainList labelList = this.sceneLabels[scene.ordinal()];
        if (labelList != null) {
            labels.addAll(labelList);
        }
    }

    /**
     * Same as getSceneGroups, with identical flag handling.
     */
    public final void collectSceneGroups(Scene scene, HashSet sceneGroups, long flags) {
        getSceneGroups(scene, sceneGroups, flags);
    }

    /**
     * Puts the groups containing scene into sceneGroups, clearing the set first unless the
     * sceneCounter bit is set. Relies on setupLabels having built sceneToGroups.
     */
    public final void getSceneGroups(Scene scene, HashSet sceneGroups, long flags) {
        Preconditions.checkNotNull(scene, "scene");
        Preconditions.checkNotNull(sceneGroups, "sceneGroups");
        Preconditions.checkMainThread(this);
        setupLabels();
        SceneEventTypes eventTypes = SceneEventsRegistry.SCENE_EVENTS;
        eventTypes.getClass();
        if ((flags & SceneEventTypes.sceneCounter) == 0) {
            sceneGroups.clear();
        }

        // Null when the scene belongs to no group, which leaves the set unchanged.
        PlainList groups = this.sceneToGroups[scene.ordinal()];
        if (groups != null) {
            sceneGroups.addAll(groups);
        }
    }

    /**
     * Stores sceneList in the media's extras through asynchronous media-manager calls and returns
     * true once a write or removal is issued. Returns false when the key is unknown to the media
     * manager or its info is missing. A null set removes the stored scenes, and an empty set
     * stores only the first entry. The sceneCounter bit merges with existing scenes, but only when
     * the media already has the key checked on the accumulate line.
     */
    public final boolean putScenesToExtras(MediaKey mediaKey, Set sceneList, long flags) {
        Preconditions.checkNotNull(mediaKey, "mediaKey");
        Preconditions.checkMainThread(this);
        MediaEvents mediaEvents = (MediaEvents) this.mediaManagerLazy.getValue();
        // The lazy component's value is cast to MediaManagerImpl, so it must be that class here.
        if (!((MediaManagerImpl) mediaEvents).containsMedia(mediaKey)) {
            return false;
        }

        MediaInfo2 mediaInfo = ((MediaManagerImpl) mediaEvents).getMediaInfo(mediaKey);
        if (mediaInfo == null) {
            String msg = "putScenesToMediaExtras, media " + mediaKey + " not found";
            Log.println(6, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
            return false;
        }
        boolean hasExistingScenes = MediaUtils.hasExtraKey(mediaInfo, "", 12);

        SceneEventTypes eventTypes = SceneEventsRegistry.SCENE_EVENTS;
        boolean accumulate = false;
        // Accumulation needs both the flag and existing stored scenes; without the stored key the
        // new set simply replaces whatever is there.
        if (hasExistingScenes) {
            eventTypes.getClass();
            accumulate = (flags & SceneEventTypes.sceneCounter) != 0;
        }

        // A null set means "clear", except when accumulating, where keeping the stored scenes is
        // the result of merging nothing.
        if (sceneList == null) {
            if (!accumulate) {
                MediaOperations.removeMediaExtrasAsync(mediaEvents, mediaKey, (Iterable) EMPTY_LABELS);
            }
            return true;
        }

        if (!sceneList.isEmpty()) {
            SceneList sceneListObj;
            // Merges the new scenes with the stored ones. collectScenes is called with the
            // sceneCounter bit so it adds to tempSet instead of clearing it, and it also pulls in
            // the stored scenes' related scenes.
            if (accumulate) {
                HashSet tempSet = this.scenesScratch;
                tempSet.addAll(sceneList);

                eventTypes.getClass();
                collectScenes(mediaInfo, tempSet, SceneEventTypes.sceneCounter);

                sceneListObj = new SceneList((Collection) tempSet);
                // The SceneList is built before clearing, so the shared scratch set is free for
                // the next caller.
                tempSet.clear();
            } else {
                sceneListObj = new SceneList((Collection) sceneList);
            }

            PlainList pooledList = PooledEntry.POOL;
            // Shared buffer: entries are appended, handed to putMediaExtrasAsync and cleared in
            // finally, so it must be empty on entry.
            ArrayList extraList = this.extrasBuffer;
            extraList.add(TraceKeyUtils.create("", 12));
            extraList.add(TraceKeyUtils.create("", sceneListObj));

            try {
                MediaOperations.putMediaExtrasAsync(mediaEvents, mediaKey, extraList);
            } finally {
                ListUtils.clearList(extraList);
            }
        } else {
            // An empty set writes only the first entry. The stored scene list is removed
            // beforehand unless the call accumulates, in which case existing scenes stay.
            PlainList pooledList = PooledEntry.POOL;
            ArrayList extraList = this.extrasBuffer;
            extraList.add(TraceKeyUtils.create("", 12));
            if (!accumulate) {
                MediaOperations.removeMediaExtrasAsync(mediaEvents, mediaKey, (Iterable) EMPTY_LABEL_LIST);
            }
            try {
                MediaOperations.putMediaExtrasAsync(mediaEvents, mediaKey, extraList);
            } finally {
                ListUtils.clearList(extraList);
            }
        }

        return true;
    }

    /** The tag this manager logs under (its component name). */
    public final String getLogTag() {
        return getComponentName();
    }

    // Takes the media out of the scenes its extras name, announcing each scene left empty.
    public final void removeMediaInfo(MediaInfo2 mediaInfo) {
        // Zero flags make collectScenes clear the scratch set, so it holds only this media's
        // scenes.
        long collectFlags = 0L;
        HashSet scenes = this.scenesScratch;
        boolean hasScenes = this.collectScenes(mediaInfo, scenes, collectFlags);

        if (hasScenes && !scenes.isEmpty()) {
            MediaKey mediaKey = mediaInfo.getKey();

            Iterator sceneIterator = scenes.iterator();
            Preconditions.checkPresent(sceneIterator, "iterator(...)");
            while (sceneIterator.hasNext()) {
                Object scene = sceneIterator.next();
                Preconditions.checkPresent(scene, "next(...)");
                Scene castScene = (Scene) scene;

                HashMap map = this.mediaByScene[castScene.index];
                // isEmpty is checked only after a successful removal, so a scene fires
                // sceneRemovedType once, when its last media item leaves it.
                if (map != null && map.remove(mediaKey) != null && map.isEmpty()) {
                    this.sparseSceneIndex.remove(castScene.index);

                    SceneEventTypes eventTypes = SceneEventsRegistry.SCENE_EVENTS;
                    eventTypes.getClass();
                    postEvent(SceneEventTypes.sceneRemovedType, ScenePredicates.forScene(castScene));
                }
            }

            // Restores the empty-between-calls state of the shared scratch set.
            scenes.clear();
        }
    }

    /**
     * Removes key from every scene map by scanning all 65536 slots, without consulting the media's
     * extras. Each map that becomes empty is dropped from sparseSceneIndex and announced.
     */
    public final void removeMedia(MediaKey key) {
        HashMap[] maps = this.mediaByScene;
        int sceneIndex = 0;
        int length = maps.length;
        while (sceneIndex < length) {
            HashMap map = maps[sceneIndex];
            if (map != null && map.remove(key) != null && map.isEmpty()) {
                this.sparseSceneIndex.remove(sceneIndex);

                Scene.CACHE.getClass();
                // An index with no Scene still leaves sparseSceneIndex, but no event is posted for
                // it.
                Scene scene = Scene.fromId(sceneIndex);
                if (scene != null) {

                    SceneEventTypes eventTypes = SceneEventsRegistry.SCENE_EVENTS;
                    eventTypes.getClass();
                    postEvent(SceneEventTypes.sceneRemovedType, ScenePredicates.forScene(scene));
                }
            }
            sceneIndex++;
        }
    }

    /**
     * Posts the dispatch runnable on the main handler with the IDLE policy when media are pending.
     * postIfAbsent keeps repeated calls from posting it more than once at a time.
     */
    public final void scheduleDispatch() {
        if (this.pendingMedia.isEmpty()) {
            return;
        }

        if (this.dispatcher == null) {
            SchedulingPolicy policy = SchedulingPolicy.IDLE;
            DispatchRunnable runnable = new DispatchRunnable(19, this);
            ThreadLocal threadLocal = ThreadLocalHolder.local;
            Handler handler = Preconditions.mainHandler();
            this.dispatcher = new ScheduledRunnable(handler, policy, runnable);
        }

        ScheduledRunnable runnable = this.dispatcher;
        Preconditions.requireNonNull(runnable);
        // The debug line is written only when postIfAbsent returns true, so repeated calls while a
        // post is outstanding log nothing.
        if (runnable.postIfAbsent(0L)) {
            String name = getComponentName();
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag(name), "scheduleDispatchingMediaByScenes");
            }
        }
    }

    /**
     * Brings the label tables in line with the application's current locale in four stages, each
     * skipped when already done. First, a locale change recycles all pooled lists. Then labels are
     * loaded from resources, the two label maps are rebuilt if empty, and the scene-to-group map
     * is built once.
     */
    public final void setupLabels() {
        Locale currentLocale = (Locale) this.requireApplication().getProperty(GalleryApplication.localeProperty);

        // On first use this compares with Locale.getDefault() captured in the constructor; any
        // difference triggers a full reset.
        boolean localeChanged = !Preconditions.areEqual(this.locale, currentLocale);
        HashSet allLabels = this.allLabels;
        HashMap labelToGroups = this.labelToGroups;
        PlainList[] sceneLabels = this.sceneLabels;
        HashMap labelToScenes = this.labelToScenes;
        PlainList[] sceneGroupLabels = this.sceneGroupLabels;

        PlainList tempList;
        if (localeChanged) {
            Log.println(5, TaskUtils.galleryTag(getComponentName()), "setupLabels, locale changed");

            allLabels.clear();

            for (PlainList element : sceneLabels) {
                if (element != null) {
                    ObjectPools.recycleList(element);
                }
            }
            // Nulls every slot after recycling, so no array still points at a list returned to the
            // pool.
            ArrayUtils.clear(sceneLabels);

            for (PlainList element : sceneGroupLabels) {
                if (element != null) {
                    ObjectPools.recycleList(element);
                }
            }
            ArrayUtils.clear(sceneGroupLabels);

            Iterator it = labelToGroups.values().iterator();
            while (it.hasNext()) {
                Object group = it.next();
                Preconditions.checkPresent(group, "next(...)");
                tempList = (PlainList) group;
                ObjectPools.recycleList(tempList);
            }
            labelToGroups.clear();

            Iterator labelIt = labelToScenes.values().iterator();
            while (labelIt.hasNext()) {
                Object scene = labelIt.next();
                Preconditions.checkPresent(scene, "next(...)");
                tempList = (PlainList) scene;
                ObjectPools.recycleList(tempList);
            }
            labelToScenes.clear();

            // Resetting the flag and emptying both maps makes the later stages rebuild everything
            // for the new locale.
            this.labelsLoaded = false;
            this.locale = currentLocale;
        }

        // Loads one string resource per scene and per group and records every label in allLabels.
        if (!this.labelsLoaded) {
            Log.println(3, TaskUtils.galleryTag(getComponentName()), "setupLabels, start loading labels");

            Resources resources = this.requireApplication().getResources();
            String pkgName = this.requireApplication().getPackageName();

            EnumEntries sceneValues = Scene.ENTRIES;
            Iterator sceneIt = StringFormatter.enumIterator(sceneValues, sceneValues);
            while (sceneIt.hasNext()) {
                Scene scene = (Scene) sceneIt.next();
                // NONE never gets labels, and its slot is left as it is.
                if (scene != Scene.NONE) {
                    String suffix = scene.toString().toLowerCase(Locale.ROOT);
                    Preconditions.checkPresent(suffix, "toLowerCase(...)");
                    // getIdentifier returns 0 for a missing resource, which takes the else branch.
                    int resId = resources.getIdentifier("scene_labels_" + suffix, "string", pkgName);
                    int sceneIdx = scene.ordinal();
                    PlainList labels = null;

                    if (resId > 0) {
                        tempList = ObjectPools.obtainList();
                        String labelsStr = resources.getString(resId);
                        Preconditions.checkPresent(labelsStr, "getString(...)");
                        for (String label : (List<String>) StringsKt.split(labelsStr, new char[0], false, 0)) {
                            tempList.add(label);
                            allLabels.add(label);
                        }
                        labels = tempList;
                    } else if (!Scene.OPTIONAL_SCENES[scene.index]) {
                        String msg = "setupLabels, no labels defined for scene " + scene;
                        Log.println(6, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
                    }
                    // Assigned even when null, so the slot reflects the latest load.
                    sceneLabels[sceneIdx] = labels;
                }
            }

            EnumEntries groupValues = SceneGroup.ENTRIES;
            Iterator groupIt = StringFormatter.enumIterator(groupValues, groupValues);
            while (groupIt.hasNext()) {
                SceneGroup group = (SceneGroup) groupIt.next();
                String suffix = group.toString().toLowerCase(Locale.ROOT);
                Preconditions.checkPresent(suffix, "toLowerCase(...)");
                int resId = resources.getIdentifier("scene_group_labels_" + suffix, "string", pkgName);
                int groupIdx = group.ordinal();
                PlainList labels = null;

                if (resId > 0) {
                    tempList = ObjectPools.obtainList();
                    String labelsStr = resources.getString(resId);
                    Preconditions.checkPresent(labelsStr, "getString(...)");
                    for (String label : (List<String>) StringsKt.split(labelsStr, new char[0], false, 0)) {
                        tempList.add(label);
                        allLabels.add(label);
                    }
                    labels = tempList;
                } else {
                    String msg = "setupLabels, no labels defined for scene group " + group;
                    Log.println(6, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
                }
                sceneGroupLabels[groupIdx] = labels;
            }

            this.labelsLoaded = true;
            // The logged count excludes NONE, which is why one is subtracted.
            int count = Scene.ENTRIES.size() - 1;
            String msg = "setupLabels, complete loading labels with " + count + " scenes";
            Log.println(3, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
        }

        // Stays empty when no scene has labels, in which case this rebuild is retried on every
        // call.
        if (labelToScenes.isEmpty()) {
            Log.println(3, TaskUtils.galleryTag(getComponentName()), "setupLabels, start building map from labels to scenes");

            EnumEntries sceneValues = Scene.ENTRIES;
            Iterator sceneIt = StringFormatter.enumIterator(sceneValues, sceneValues);
            while (sceneIt.hasNext()) {
                Scene scene = (Scene) sceneIt.next();
                if (scene != Scene.NONE && sceneLabels[scene.ordinal()] != null) {
                    for (Object labelObj : sceneLabels[scene.ordinal()]) {
                        Preconditions.checkPresent(labelObj, "next(...)");
                        // Keys are lower-cased with Locale.ROOT so lookups do not depend on case
                        // or on the device locale's case rules.
                        String label = ((String) labelObj).toLowerCase(Locale.ROOT);
                        Preconditions.checkPresent(label, "toLowerCase(...)");
                        PlainList sceneList = (PlainList) labelToScenes.get(label);
                        if (sceneList == null) {
                            sceneList = ObjectPools.obtainList();
                            labelToScenes.put(label, sceneList);
                        }
                        sceneList.add(scene);
                    }
                }
            }

            String msg = "setupLabels, complete building map from " + labelToScenes.size() + " labels";
            Log.println(3, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
        }

        // Built the same way as the scene map, from the per-group label lists loaded above.
        if (labelToGroups.isEmpty()) {
            Log.println(3, TaskUtils.galleryTag(getComponentName()), "setupLabels, start building map from labels to scene groups");

            EnumEntries groupValues = SceneGroup.ENTRIES;
            Iterator groupIt = StringFormatter.enumIterator(groupValues, groupValues);
            while (groupIt.hasNext()) {
                SceneGroup group = (SceneGroup) groupIt.next();
                if (sceneGroupLabels[group.ordinal()] != null) {
                    for (Object labelObj : sceneGroupLabels[group.ordinal()]) {
                        Preconditions.checkPresent(labelObj, "next(...)");
                        String label = ((String) labelObj).toLowerCase(Locale.ROOT);
                        Preconditions.checkPresent(label, "toLowerCase(...)");
                        PlainList groupList = (PlainList) labelToGroups.get(label);
                        if (groupList == null) {
                            groupList = ObjectPools.obtainList();
                            labelToGroups.put(label, groupList);
                        }
                        groupList.add(group);
                    }
                }
            }

            String msg = "setupLabels, complete building map from " + labelToGroups.size() + " labels";
            Log.println(3, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
        }

        // Group membership comes from each group's scenes list, so a scene in several groups gets
        // all of them in declaration order.
        if (!this.groupMapBuilt) {
            Log.println(3, TaskUtils.galleryTag(getComponentName()), "setupLabels, start building map from scenes to scene group");

            EnumEntries groupValues = SceneGroup.ENTRIES;
            Iterator groupIt = StringFormatter.enumIterator(groupValues, groupValues);
            while (groupIt.hasNext()) {
                SceneGroup group = (SceneGroup) groupIt.next();
                for (Object sceneObj : group.scenes) {
                    Scene scene = (Scene) sceneObj;
                    PlainList groupList = sceneToGroups[scene.ordinal()];
                    if (groupList == null) {
                        groupList = ObjectPools.obtainList();
                        // The list is created on the first group that contains the scene; scenes
                        // in no group keep a null slot.
                        sceneToGroups[scene.ordinal()] = groupList;
                    }
                    groupList.add(group);
                }
            }

            this.groupMapBuilt = true;
            int count = SceneGroup.ENTRIES.size();
            String msg = "setupLabels, complete building map with " + count + " scene groups";
            Log.println(3, TaskUtils.galleryTag(getComponentName()), msg != null ? msg.toString() : "null");
        }
    }
}
