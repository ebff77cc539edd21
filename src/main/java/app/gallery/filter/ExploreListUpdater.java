/*
 * Keeps capped copies of the face-group and scene-group lists in step with their full source
 * lists, and routes media-set events to the view model. invoke dispatches on mode: 0 and 1 apply a
 * ListChange to the face or scene copy, 3 removes a set from whichever id map holds it, and 2 or
 * any other value forwards the set to onMediaSetAddedOrUpdated. The ListChange handlers read
 * positions and items from the source list, so they expect the source to already reflect the
 * change.
 */
package app.gallery.filter;

import app.media2.FaceGroupItem;
import app.media2.PooledRequest;
import app.media2.SceneGroupKey;
import app.collection.ListChange;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.property.PropertyKey;
import com.taltato.gallery.lifecycle.ExploreViewModel;
import android.util.Log;

/**
 * An update handler that manages the synchronization between the primary media set lists
 * and the truncated lists used for the Explore UI (limited to 7 face groups and 6 scene groups).
 *
 * <p>This class processes granular list changes (Insert, Remove, Change) to ensure the
 * ViewModel's "Top N" lists update efficiently without full reloads.
 */
public final class ExploreListUpdater implements kotlin.jvm.functions.Function2
{
    public final int mode;
    public final ExploreViewModel model;

    public ExploreListUpdater(ExploreViewModel model, int mode) {
        this.mode = mode;
        this.model = model;
    }

    @Override
    public final Object invoke(Object object, Object arg)
    {
        // Modes 0 and 1 cast the argument to ListChange and the rest cast it to PooledRequest, so
        // each instance's mode must match the kind of event it is registered for.
        switch (this.mode)
        {
            case 0:
                handleFaceGroupChange(object, (ListChange) arg);
                return kotlin.Unit.INSTANCE;
            case 1:
                handleSceneGroupChange(object, (ListChange) arg);
                return kotlin.Unit.INSTANCE;
            case 2:
                handleMediaSetAdded(object, (PooledRequest) arg);
                return kotlin.Unit.INSTANCE;
            case 3:
                handleMediaSetRemoved(object, (PooledRequest) arg);
                return kotlin.Unit.INSTANCE;
            default:
                handleMediaSetUpdated(object, (PooledRequest) arg);
                return kotlin.Unit.INSTANCE;
        }
    }

    private void handleFaceGroupChange(Object unused, ListChange change) {
        // 1. Update the total count metadata for the UI
        PlainList sourceList = model.faceGroupMediaSetList.items;
        PropertyKey key = ExploreViewModel.FACE_GROUP_COUNT;
        Integer count = sourceList.size();
        // The count is published for every change, including types ignored below, and it reflects
        // the full source size rather than the capped copy.
        model.setProperty(key, count);

        int index = change.newIndex;
        // 2. Process updates only if they affect the "Top 7" cap
        switch (change.type.ordinal()) {
            case 0: // Insertion
                if (index < 7) {
                    int targetSize = model.faceGroupUpdateTrigger.items.size();
                    // Worked example: the copy holds 7 and 4 items are inserted at index 5. Then
                    // inserted = min(4, 2) = 2 and overflow = 7 + 2 - 7 = 2, so positions 5 and 6
                    // are dropped and source items 5 and 6 take their place, keeping the size at
                    // 7.
                    int inserted = Math.min(change.count, 7 - index);
                    int overflow = targetSize + inserted - 7;
                    if (overflow > 0) {
                        // Trimming happens before the insert so the copy never exceeds 7. The tail
                        // is cut because items past the cap are the ones pushed out by the
                        // insertion.
                        model.faceGroupUpdateTrigger.removeRange(Math.max(0, targetSize - overflow), targetSize);
                    }
                    model.faceGroupUpdateTrigger.addAll(index, model.faceGroupMediaSetList.subList(index, index + inserted));
                }
                break;
            case 2: // Removal
                if (change.oldIndex < 7) {
                    int start = change.oldIndex;
                    // The end is clamped to the copy's size because the removed run may extend
                    // past the cap. Example: oldIndex 2 and count 3 on a copy of 7 removes
                    // positions 2 to 4, leaving 4.
                    model.faceGroupUpdateTrigger.removeRange(start, Math.min(start + change.count, model.faceGroupUpdateTrigger.items.size()));
                    // If we have fewer than 7 items now but the source has more, top up the list
                    if (model.faceGroupUpdateTrigger.items.size() < 7 && sourceList.size() > model.faceGroupUpdateTrigger.items.size()) {
                        // Continuing the example with 10 source items, source positions 4 to 6 are
                        // appended, bringing the copy back to 7. The source is read after the
                        // removal, so these are the items that slid into the cap.
                        model.faceGroupUpdateTrigger.addAll(model.faceGroupMediaSetList.subList(model.faceGroupUpdateTrigger.items.size(), Math.min(7, sourceList.size())));
                    }
                }
                break;
            case 6: // Update
                if (index < 7) {
                    // Example: a change at index 5 with count 4 on a copy of 7 updates only
                    // positions 5 and 6.
                    for (int i = index; i < Math.min(index + change.count, model.faceGroupUpdateTrigger.items.size()); i++) {
                        // Only indexes within the capped list are updated.
                        model.faceGroupUpdateTrigger.set(i,sourceList.get(i));
                    }
                }
                break;
            case 7: // Reset
                model.faceGroupUpdateTrigger.clear();
                // A reset rebuilds the copy from scratch: the whole source when it has at most 7
                // items, otherwise its first 7.
                if (sourceList.size() <= 7) {
                    model.faceGroupUpdateTrigger.addAll(model.faceGroupMediaSetList);
                } else {
                    model.faceGroupUpdateTrigger.addAll(model.faceGroupMediaSetList.subList(0, 7));
                }
                break;
            default:
                // Other change types are ignored
                break;
        }
    }

    /**
     * Mirrors the face handler on the scene lists with a cap of 6, so the same worked examples
     * apply with 6 in place of 7.
     */
    private void handleSceneGroupChange(Object unused, ListChange change) {
        // 1. Update the total count metadata for the UI
        PlainList sourceList = model.sceneGroupMediaSetList.items;
        PropertyKey key = ExploreViewModel.SCENE_GROUP_COUNT;
        Integer count = sourceList.size();
        model.setProperty(key, count);

        int index = change.newIndex;
        // 2. Process updates only if they affect the "Top 6" cap
        switch (change.type.ordinal()) {
            case 0: // Insertion
                if (index < 6) {
                    int targetSize = model.sceneGroupUpdateTrigger.items.size();
                    int inserted = Math.min(change.count, 6 - index);
                    int overflow = targetSize + inserted - 6;
                    if (overflow > 0) {
                        model.sceneGroupUpdateTrigger.removeRange(Math.max(0, targetSize - overflow), targetSize);
                    }
                    model.sceneGroupUpdateTrigger.addAll(index, model.sceneGroupMediaSetList.subList(index, index + inserted));
                }
                break;
            case 2: // Removal
                if (change.oldIndex < 6) {
                    int start = change.oldIndex;
                    // The end is clamped to the copy's size, and the top-up below refills from the
                    // source position equal to the new copy size, up to position 6.
                    model.sceneGroupUpdateTrigger.removeRange(start, Math.min(start + change.count, model.sceneGroupUpdateTrigger.items.size()));
                    if (model.sceneGroupUpdateTrigger.items.size() < 6 && sourceList.size() > model.sceneGroupUpdateTrigger.items.size()) {
                        model.sceneGroupUpdateTrigger.addAll(model.sceneGroupMediaSetList.subList(model.sceneGroupUpdateTrigger.items.size(), Math.min(6, sourceList.size())));
                    }
                }
                break;
            case 6: // Update
                if (index < 6) {
                    for (int i = index; i < Math.min(index + change.count, model.sceneGroupUpdateTrigger.items.size()); i++) {
                        model.sceneGroupUpdateTrigger.set(i,sourceList.get(i));
                    }
                }
                break;
            case 7: // Reset
                model.sceneGroupUpdateTrigger.clear();
                if (sourceList.size() <= 6) {
                    model.sceneGroupUpdateTrigger.addAll(model.sceneGroupMediaSetList);
                } else {
                    model.sceneGroupUpdateTrigger.addAll(model.sceneGroupMediaSetList.subList(0, 6));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Additions and updates take the same path in the view model.
     */
    private void handleMediaSetAdded(Object mediaManagerObj, PooledRequest mediaSet)
    {
        model.onMediaSetAddedOrUpdated(mediaSet);
    }

    /**
     * Looks in the face-group map first and consults the scene-group map only when the key was not
     * there. Whichever map holds it loses both its id map entry and its list entry.
     */
    private void handleMediaSetRemoved(Object unused, PooledRequest event)
    {
        // 1. Try to remove from Face Groups
        FaceGroupItem group = (FaceGroupItem) model.faceGroupMediaSetsById.remove(event.key);
        // This is the fallback text logged when formatting yields null.
        String message = "null";

        if (group != null) {
            // Found it in face groups - log and remove
            String logTag = model.getLogTag();
            // Logging happens only when debug is enabled, while the list removal below runs either
            // way. Priority 2 is Log.VERBOSE.
            if (LogConfig.debugEnabled) {
                String tag = TaskUtils.galleryTag(logTag);
                String text = app.util.StringFormatter.concat("onMediaSetRemoved, media set ", event.key, " removed");
                if (text != null) {
                    String value = text.toString();
                    if (value != null) {
                        message = value;
                    }
                }
                Log.println(2, tag, message);
            }
            model.faceGroupMediaSetList.remove(group);
        } else {
            // 2. Try to remove from Scene Groups
            SceneGroupKey sceneKey = (SceneGroupKey) model.sceneGroupMediaSetsById.remove(event.key);

            if (sceneKey != null) {
                // Found it in scene groups - log and remove
                String logTag = model.getLogTag();
                if (LogConfig.debugEnabled) {
                    String tag = TaskUtils.galleryTag(logTag);
                    String text = app.util.StringFormatter.concat("onMediaSetRemoved, media set ", event.key, " removed");
                    if (text != null) {
                        String value = text.toString();
                        if (value != null) {
                            message = value;
                        }
                    }
                    Log.println(2, tag, message);
                }
                model.sceneGroupMediaSetList.remove(sceneKey);
            }
            // If both fail, the event is ignored.
        }
    }


    private void handleMediaSetUpdated(Object unused, PooledRequest event)
    {
        model.onMediaSetAddedOrUpdated(event);
    }
}
