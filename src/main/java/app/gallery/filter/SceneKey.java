/*
 * Grouping key for one scene; two keys are equal when they hold the same scene.
 */
package app.gallery.filter;

import app.util.ThumbnailRequest;
import app.media2.Scene;

public final class SceneKey extends ThumbnailRequest {
    public final Scene scene;

    public SceneKey(Scene scene) {
        this.scene = scene;
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof SceneKey) && this.scene == ((SceneKey) other).scene;
    }

    @Override
    public final int hashCode() {
        // Equal keys share a scene, so using its id gives them the same hash.
        return this.scene.id;
    }
}
