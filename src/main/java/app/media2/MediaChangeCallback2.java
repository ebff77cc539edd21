/*
 * Four-argument callback whose kind, fixed at construction, selects which media manager event it
 * handles: media change completion, media set info change, face readiness or source sync state.
 * Only the first and fourth arguments are read. Kinds 0 and 1 detach a directory, face group or
 * scene group set once it is empty with no pending change. Otherwise kind 1 may schedule the
 * manager's lazy face work, then broadcasts a set-updated event.
 */
package app.media2;

import android.util.Log;

import kotlin.Unit;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function4;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSetType;
import com.taltato.gallery.media.MediaSource;

public final class MediaChangeCallback2 implements Function4 {
    public final int kind;
    public final MediaManagerImpl manager;

    public MediaChangeCallback2(MediaManagerImpl manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object o, Object o1, Object o2, Object o3) {
        Unit unit = Unit.INSTANCE;
        MediaManagerImpl manager2 = this.manager;
        switch (kind) {
            case 0: {
                MediaSet2 mediaSet2 = (MediaSet2) o;
                boolean hasPending = ((Boolean) o3);
                if (!hasPending) {
                    // The set must be non-idle, hold zero media, have no pending change flag, and
                    // be one of the three detachable types; sets of any other type stay attached
                    // even when empty.
                    if (!mediaSet2.isIdle() && mediaSet2.getMediaCount() == 0 && !(Boolean) mediaSet2.getProperty(MediaSet2.hasPendingMediaChangeKey)
                            && (mediaSet2 instanceof MediaDirectoryItem || mediaSet2 instanceof FaceGroupSet || mediaSet2 instanceof SceneGroupMediaSet)) {
                        String message = "onMediaSetMediaChangeCompleted, media set " + mediaSet2.mediaSetKey + " becomes empty";
                        Log.w(TaskUtils.galleryTag(manager2.getComponentName()), message);
                        manager2.detachFromMediaSet(mediaSet2, true);
                    }
                }

                return unit;
            }
            case 1: {
                MediaSet2 mediaSet2 = (MediaSet2) o;
                MediaSet newValue = (MediaSet) o3;
                MediaSetKey mediaSetKey = mediaSet2.mediaSetKey;
                // Same emptiness rule as kind 0, but judged by the new info value's loaded state
                // and count rather than by the set itself.
                if (!newValue.isLoaded() && newValue.getCount() == 0
                        && !(Boolean) mediaSet2.getProperty(MediaSet2.hasPendingMediaChangeKey)
                        && (mediaSet2 instanceof MediaDirectoryItem || mediaSet2 instanceof FaceGroupSet || mediaSet2 instanceof SceneGroupMediaSet)) {
                    String message = "onMediaSetInfoChanged, media set " + mediaSetKey + " becomes empty";
                    Log.w(TaskUtils.galleryTag(manager2.getComponentName()), message);
                    manager2.detachFromMediaSet(mediaSet2, true);
                } else {
                    // The lazy call with a delay of 1000 runs only when add on existingMediaIds
                    // returns true; system-type sets qualify here even though the emptiness branch
                    // never detaches them.
                    if (!newValue.isLoaded() && (mediaSet2 instanceof MediaDirectoryItem || mediaSet2 instanceof FaceGroupSet ||
                                    mediaSet2 instanceof SceneGroupMediaSet || mediaSetKey.type == MediaSetType.SYSTEM)
                            && manager2.existingMediaIds.add(mediaSet2)) {
                        manager2.faceMediaSetLazy.invoke(1000L);
                    }

                    manager2.notifyMediaSetChanged(MediaSourceConstants.mediaSetUpdatedEvent, mediaSetKey);
                }

                return unit;
            }
            case 2: {
                boolean ready = ((Boolean) o3);
                if (ready) {
                    manager2.notifyFacesReady();
                }

                return unit;
            }
            // Any kind other than 0, 1 or 2 is treated as a sync state change for a media source.
            default: {
                MediaSource source = (MediaSource) o;
                boolean syncing = ((Boolean) o3);
                manager2.onSyncStateChanged(source, syncing);

                return unit;
            }
        }
    }
}
