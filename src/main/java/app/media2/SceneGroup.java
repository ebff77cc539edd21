package app.media2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.enums.EnumEntries;

import app.protobuf.Preconditions;

/**
 * The groups of scenes the Explore tab shows, each with a media set of its own. A group takes in
 * its root scenes and every narrower scene they relate to. A group's id is its position in this
 * list and is stored (sets of excluded groups keep ids), so groups are only ever added at the end.
 * The words of a group in the user's language are string resources named
 * {@code scene_group_labels_<name in lower case>}.
 */
public enum SceneGroup {
    ANIMALS(Scene.ANIMAL),
    FOOD(Scene.FOOD, Scene.ALCOHOL, Scene.COFFEE, Scene.JUICE, Scene.COLA, Scene.CAPPUCCINO),
    SCENERY(Scene.LANDSCAPE, Scene.PLANT),
    BUILDINGS(Scene.BUILDING),
    DOCUMENTS(Scene.TEXT, Scene.CREDENTIAL),
    VEHICLES(Scene.TRANSPORT);

    @SuppressWarnings("unchecked")
    private static final EnumEntries<SceneGroup> $ENTRIES = Preconditions.enumEntries(values());
    public static final EnumEntries<SceneGroup> ENTRIES = $ENTRIES;

    /** Position in {@link #ENTRIES}; stored in media information. */
    public final int id;
    /** The root scenes and all scenes they take in, narrower ones after broader ones. */
    public final Set<Scene> scenes;

    /**
     * ordinal() is already set when an enum constructor runs, so id can be taken from it here.
     */
    SceneGroup(Scene... roots) {
        this.id = ordinal();
        LinkedHashSet<Scene> all = new LinkedHashSet<>();
        ArrayList<Scene> pending = new ArrayList<>();
        // The roots keep their given order at the head of the walk; a root listed twice is kept
        // once.
        Collections.addAll(pending, roots);
        // Breadth first over the related scenes; the set stops scenes reached twice.
        for (int i = 0; i < pending.size(); i++) {
            // pending grows inside this loop and size() is read on every pass, so appended scenes
            // are visited too.
            Scene scene = pending.get(i);
            if (all.add(scene)) {
                pending.addAll(scene.relatedScenes);
            }
        }
        // The LinkedHashSet keeps visit order; the wrapper stops callers from changing a group's
        // scenes.
        this.scenes = Collections.unmodifiableSet(all);
    }

    /**
     * The group with the given id, or null for an id no group has.
     */
    public static SceneGroup fromId(int id) {
        SceneGroup[] groups = values();
        // With six groups, 0 gives ANIMALS, 5 gives VEHICLES, and -1 or 6 give null. values()
        // copies the array on each call.
        return id >= 0 && id < groups.length ? groups[id] : null;
    }

    public static EnumEntries<SceneGroup> getEntries() {
        return $ENTRIES;
    }
}
