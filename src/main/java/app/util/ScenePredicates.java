package app.util;

import app.media2.MediaKeyType;
import app.media2.Scene;

public abstract class ScenePredicates {

    public static MediaKeyType obtain(Scene scene) {
        // Caches one MediaKeyType per scene ordinal in the shared VALUES array, created on first
        // request.
        MediaKeyType cachedPredicate = MediaKeyType.VALUES[scene.ordinal()];
        if (cachedPredicate == null) {
            cachedPredicate = new MediaKeyType(scene);
            MediaKeyType.VALUES[scene.ordinal()] = cachedPredicate;
        }
        return cachedPredicate;
    }
    /** Same as {@link #obtain(Scene)}: the event key of the scene. */
    public static MediaKeyType forScene(Scene scene) {
        return obtain(scene);
    }

    /** Same as {@link #obtain(Scene)}. */
    public static MediaKeyType sceneKeyOf(Scene scene) {
        return obtain(scene);
    }
}
