package helpers;

import app.media2.MediaInfo2;
import com.taltato.gallery.media.SceneManagerImpl;
import app.media2.SceneEventsRegistry;

import java.util.HashSet;

/**
 * Scene analyzers ask here whether the scene registry already holds a record of a media: its
 * scenes stored in the media's extras, readable. Media without one is analyzed.
 */
public final class SceneEventsUtils {
    private SceneEventsUtils() {
    }

    public static boolean isRecorded(SceneEventsRegistry registry, MediaInfo2 mediaInfo) {
        HashSet scenes = new HashSet();
        // The registry must be a SceneManagerImpl, or the cast throws. Only the answer is used;
        // the scenes collected into the set are dropped.
        return ((SceneManagerImpl) registry).collectScenes(mediaInfo, scenes, 0L);
    }
}
