/*
 * Static helpers that read scene data out of a SceneManagerImpl. They give a scene's first label,
 * collect the groups of a set of scenes, and report per-label media counts to callbacks for scene
 * groups and single scenes, plus media counts for the scenes in pendingScenes. Every method casts
 * its SceneEventsRegistry to SceneManagerImpl and reads its arrays directly; mediaByScene is
 * indexed by scene id. The two fill methods call setupLabels before reading labels. The static
 * scratch list and the manager's pendingKeys set are cleared in finally blocks, so they are empty
 * between calls.
 */
package app.media2;

import app.collection.PlainList;
import app.gallery.filter.KeywordSuggestionLambda;
import app.gallery.filter.LocationSceneCollector;
import com.taltato.gallery.media.SceneManagerImpl;

import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class SceneUtils {

    /**
     * Reused by getSceneName so it need not allocate a list per call; it is cleared in finally, so
     * it is empty again before the next call.
     */
    public static final PlainList scratch = new PlainList(0, 0);

    public static String getSceneName(SceneEventsRegistry registry, Scene scene) {
        PlainList plainList = SceneUtils.scratch;
        try {
            ((SceneManagerImpl) registry).getLabels(scene, plainList);
            // Only the first label is returned, and a scene with no labels yields an empty string.
            String str = (String) kotlin.collections.CollectionsKt.firstOrNull(plainList);
            String str2 = "";
            if (str != null) {
                str2 = str;
            }
            return str2;
        } finally {
            plainList.clear();
        }
    }

    public static void collectScenes(SceneEventsRegistry registry, HashSet<Scene> scenes, HashSet<SceneGroup> sceneGroups) {
        app.protobuf.Preconditions.g(scenes, "scenes");
        app.protobuf.Preconditions.g(sceneGroups, "sceneGroups");
        if (0L == 0L) {
            sceneGroups.clear();
        }
        // Each scene passes the sceneGroups set to the manager together with the current
        // SceneEventTypes.sceneCounter, and the manager adds that scene's groups to it.
        Iterator it = scenes.iterator();
        while (it.hasNext()) {
            Scene scene = (Scene) it.next();
            long j = SceneEventTypes.sceneCounter;
            ((SceneManagerImpl) registry).collectSceneGroups(scene, sceneGroups, j);
        }
    }

    public static final void fillSceneGroups(SceneEventsRegistry sceneManager, HashMap<SceneGroup, String> resultMap, KeywordSuggestionLambda callback) {
        SceneManagerImpl sceneManagerImpl = (SceneManagerImpl) sceneManager;
        HashSet mediaList = sceneManagerImpl.pendingKeys;
        app.protobuf.Preconditions.y(sceneManagerImpl);
        sceneManagerImpl.setupLabels();
        resultMap.clear();
        kotlin.enums.EnumEntries entries = SceneGroup.ENTRIES;
        PlainList[] labelLists = sceneManagerImpl.sceneGroupLabels;
        // Groups are matched to label lists by index, so sceneGroupLabels must follow the order of
        // SceneGroup.ENTRIES. Groups without a label list are skipped.
        for (int i = 0; i < labelLists.length; i++) {
            SceneGroup sceneGroup = (SceneGroup) entries.get(i);
            AbstractCollection labels = labelLists[i];
            if (labels != null) {
                try {
                    // The count is the number of distinct media keys across all of the group's
                    // scenes, because they are gathered in a set. For example, scenes with keys
                    // {1,2} and {2,3} give a count of 3.
                    Iterator it = sceneGroup.scenes.iterator();
                    while (it.hasNext()) {
                        HashMap map = sceneManagerImpl.mediaByScene[((Scene) it.next()).id];
                        if (map != null) {
                            mediaList.addAll(map.keySet());
                        }
                    }
                    // Every label of the group is reported with the same count.
                    int size = mediaList.size();
                    Iterator it2 = labels.iterator();
                    app.protobuf.Preconditions.f(it2, "iterator(...)");
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        app.protobuf.Preconditions.f(next, "next(...)");
                        callback.onLabel(sceneGroup, (String) next, size);
                        boolean updated = Boolean.FALSE;
                        if (updated) {
                            resultMap.putIfAbsent(sceneGroup, (String) next);
                        }
                    }
                } finally {
                    // pendingKeys is emptied after each group, so keys from one group never
                    // inflate the count of the next.
                    mediaList.clear();
                }
            }
        }
    }

    public static final void fillSceneGroupsByIndex(SceneEventsRegistry sceneManager, HashMap<Scene, String> resultMap, KeywordSuggestionLambda callback) {
        SceneManagerImpl sceneManagerImpl = (SceneManagerImpl) sceneManager;
        app.protobuf.Preconditions.y(sceneManagerImpl);
        sceneManagerImpl.setupLabels();
        resultMap.clear();
        kotlin.enums.EnumEntries entries = Scene.ENTRIES;
        PlainList[] labelLists = sceneManagerImpl.sceneLabels;
        // Label lists are matched to Scene.ENTRIES by index. Scene.NONE and scenes flagged in
        // Scene.HIDDEN are skipped, and a scene with no media map is reported with a count of 0.
        for (int i = 0; i < labelLists.length; i++) {
            Scene scene = (Scene) entries.get(i);
            if (scene != Scene.NONE && !Scene.HIDDEN[scene.id]) {
                HashMap map = sceneManagerImpl.mediaByScene[scene.id];
                AbstractCollection labels = labelLists[i];
                if (labels != null) {
                    Iterator it = labels.iterator();
                    app.protobuf.Preconditions.f(it, "iterator(...)");
                    while (it.hasNext()) {
                        Object next = it.next();
                        app.protobuf.Preconditions.f(next, "next(...)");
                        callback.onLabel(scene, (String) next, map != null ? map.size() : 0);
                        boolean updated = Boolean.FALSE;
                        if (updated) {
                            resultMap.putIfAbsent(scene, (String) next);
                        }
                    }
                }
            }
        }
    }

    public static final void forEachScene(SceneEventsRegistry sceneManager, HashSet<Scene> resultList, LocationSceneCollector callback) {
        app.protobuf.Preconditions.g(resultList, "resultList");
        SceneManagerImpl sceneManagerImpl = (SceneManagerImpl) sceneManager;
        app.protobuf.Preconditions.y(sceneManagerImpl);
        resultList.clear();
        // Reports each scene in the manager's pendingScenes set that has a non-empty media map,
        // together with its media count.
        androidx.collection.MutableIntSet sceneIds = sceneManagerImpl.pendingScenes;
        int[] elements = sceneIds.elements;
        long[] metadata = sceneIds.metadata;
        // Walks the occupied slots of the scene id set, eight slots per metadata word.
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            int group = 0;
            while (true) {
                long slots = metadata[group];
                // Each byte with its high bit set marks an empty or deleted slot. The test skips a
                // word in which all eight bytes are such markers.
                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                    // slotCount is 8 for every group before the last. For the last group, group -
                    // lastGroup is 0, ~0 is -1 and -1 >>> 31 is 1, so slotCount is 7.
                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        // A low byte below 128 marks an occupied slot that holds a scene id.
                        if ((0xffL & slots) < 128L) {
                            // (group << 3) + slot maps the slot to its index in elements; group 2,
                            // slot 5 is index 21.
                            int sceneId = elements[(group << 3) + slot];
                            HashMap map = sceneManagerImpl.mediaByScene[sceneId];
                            if (map != null) {
                                // Ids that have no Scene, and scenes whose media map is empty, are
                                // not reported.
                                Scene scene = Scene.fromId(sceneId);
                                if (scene != null && !map.isEmpty()) {
                                    callback.invoke(scene, map.size());
                                    if (Boolean.FALSE) {
                                        resultList.add(scene);
                                    }
                                }
                            }
                        }
                        // Shifts the next slot's byte into the low position.
                        slots >>= 8;
                    }
                    // Only the last group has fewer than eight slots, so the walk ends after it.
                    if (slotCount != 8) {
                        return;
                    }
                }
                if (group == lastGroup) {
                    return;
                }
                group++;
            }
        }
    }
}
