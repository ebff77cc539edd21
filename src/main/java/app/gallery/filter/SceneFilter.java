/*
 * Accepts a media item when the scene set that the search view model keeps for its key contains
 * this filter's scene. The lookup in mediaGroupSets happens under the view model's groupLock,
 * which is released before the set is examined. On a match, one shared SceneKey per scene is
 * appended to the caller's list.
 */
package app.gallery.filter;

import app.media2.MediaInfo2;
import app.media2.Scene;
import app.collection.PlainList;
import app.task.OwnerTrackingLock;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import android.os.Trace;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public final class SceneFilter extends MediaFilter {
    /**
     * Indexed by Scene ordinal and sized to the number of scenes. It is filled lazily, so every
     * accept for the same scene adds the same key object.
     */
    public static final SceneKey[] sceneKeyCache = new SceneKey[Scene.ENTRIES.size()];
    public static final HashSet trackedSceneSet = new HashSet();
    public static final HashSet trackedScenes = new HashSet();
    public final MediaSearchViewModel viewModel;
    public final Scene scene;

    public SceneFilter(MediaSearchViewModel viewModel, Scene scene) {
        this.viewModel = viewModel;
        this.scene = scene;
    }

    @Override
    public final boolean accept(MediaInfo2 info, PlainList keys) {
        OwnerTrackingLock lock = this.viewModel.groupLock;
        HashSet set2;

        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            // Trace the time spent waiting for the lock
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }

        try {
            // Retrieve the set of scenes associated with this media item
            set2 = (HashSet) this.viewModel.mediaGroupSets.get(info.getKey());
        } finally {
            // The unlock sits in a finally block so that a failing lookup still releases the lock.
            lock.unlock();
        }

        // Check if the retrieved set contains the current filter scene
        if (set2 != null && set2.contains(this.scene)) {
            // One cached key per scene
            SceneKey cachedKey = sceneKeyCache[this.scene.ordinal()];
            if (cachedKey == null) {
                cachedKey = new SceneKey(this.scene);
                sceneKeyCache[this.scene.ordinal()] = cachedKey;
            }

            keys.add(cachedKey);
            return true;
        }

        // A missing entry for the key counts as having no scenes, so the item is rejected.
        return false;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof SceneFilter) {
            SceneFilter otherFilter = (SceneFilter) other;
            return otherFilter.scene == this.scene;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equality compares only the scene, so the ordinal gives a hash that is consistent with
        // equals.
        return this.scene.ordinal();
    }

    @Override
    public final String toString() {
        return this.scene.toString();
    }
}
