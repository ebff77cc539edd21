/*
 * Static helpers over a scene events registry that must in fact be a SceneManagerImpl. One checks
 * a media item's scene tag and stored scene state; the other two clear a caller's list and refill
 * it with the media of one scene or the labels of one scene group, reading the per-index arrays
 * held by the implementation.
 */
package app.util;

import app.core.BaseComponent;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.media2.MediaInfo2;
import app.media2.Scene;
import app.media2.SceneEventTypes;
import app.media2.SceneEventsRegistry;
import app.media2.SceneGroup;
import app.media2.SceneList;
import com.taltato.gallery.media.SceneManagerImpl;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class SceneManagerHelper {

    public static boolean hasValidSceneState(SceneEventsRegistry $this$hasValidScene, MediaInfo2 mediaInfo) {
        // Another registry type throws ClassCastException; a null one passes the cast and then
        // fails checkNotNull.
        BaseComponent component = (SceneManagerImpl) $this$hasValidScene;
        Intrinsics.checkNotNull(component);

        // No "sm.s.v" tag at all gives false.
        if (MediaUtils.hasTag(mediaInfo, "sm.s.v")) {

            // The tag must carry the value 12; any other value gives false.
            if (!MediaUtils.hasTagWithValue(mediaInfo, "sm.s.v", 12)) {
                String tag = LogConfig.TAG;
                component.getComponentName();

                return false;
            }
            Object scenesState = mediaInfo.getAttributes().get("sm.s");

            // An absent state entry counts as valid; a present one must be a SceneList, so for
            // example a String under "sm.s" gives false.
            return (scenesState == null || scenesState instanceof SceneList);
        } else {
            return false;
        }
    }

    /**
     * Replaces the contents of mediaInfoList with the values of the map stored for the scene's
     * index.
     */
    public static void collectMediaForGroup(final SceneEventsRegistry $this$collectMediaForGroup, Scene group, List mediaInfoList) {
        SceneManagerImpl impl = (SceneManagerImpl) $this$collectMediaForGroup;
        Intrinsics.checkNotNullParameter(mediaInfoList, "mediaInfoList");
        Intrinsics.checkNotNull(impl);
        SceneEventTypes event = SceneEventTypes.INSTANCE;
        if (0L == 0L) {
            // The list is emptied first, so an early return below leaves it empty rather than
            // holding stale entries.
            mediaInfoList.clear();
        }
        // The slot is chosen by group.index; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        HashMap groupItems = impl.mediaByScene[group.index];
        if (groupItems == null) {
            return;
        }
        Collection values = groupItems.values();
        Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
        mediaInfoList.addAll(values);
        groupItems.size();
    }

    public static void collectLabelsForScene(final SceneEventsRegistry $this$collectLabelsForScene, SceneGroup sceneGroup, List labels) {
        SceneManagerImpl impl = (SceneManagerImpl) $this$collectLabelsForScene;
        Intrinsics.checkNotNullParameter(sceneGroup, "sceneGroup");
        Intrinsics.checkNotNullParameter(labels, "labels");
        Intrinsics.checkNotNull(impl);

        // setupLabels runs on every call before the label array is read.
        impl.setupLabels();
        SceneEventTypes event = SceneEventTypes.INSTANCE;
        if (0L == 0L) {
            labels.clear();
        }

        // The slot is chosen by the group's ordinal; a null slot leaves labels empty because it
        // was cleared above.
        PlainList mylabels = impl.sceneGroupLabels[sceneGroup.ordinal()];
        if (mylabels != null) {
            labels.addAll(mylabels);
        }
    }
}
