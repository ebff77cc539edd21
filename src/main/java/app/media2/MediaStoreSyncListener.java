/*
 * Callback for a MediaStoreMediaSource that kind turns into either a flag observer or a status
 * listener. Kinds 0 and 1 take a Boolean and, when it is true, invalidate the source and schedule
 * partialSyncTimerNew at once. Any other kind takes a previous and a new integer status. Moving
 * into status 0 cancels both timers, remembers a cancelled partialSyncTimer run in fullSyncPending
 * and stamps lastSyncTime. Moving out of status 0 schedules whatever synchronization was held back
 * in the meantime.
 */
package app.media2;

import android.util.Log;

import app.collection.TaskUtils;
import app.task.ScheduledRunnable;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class MediaStoreSyncListener implements kotlin.jvm.functions.Function2, kotlin.jvm.functions.Function4 {
    public final int kind;
    public final MediaStoreMediaSource mediaStoreSource;

    public MediaStoreSyncListener(MediaStoreMediaSource mediaStoreMediaSource, int kind) {
        this.kind = kind;
        this.mediaStoreSource = mediaStoreMediaSource;
    }

    /**
     * As a property observer: (owner, property, old value, new value); only the new value counts.
     */
    @Override
    public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
        return invoke(owner, newValue);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        kotlin.Unit result = kotlin.Unit.INSTANCE;
        MediaStoreMediaSource mediaStore = this.mediaStoreSource;
        switch (this.kind) {
            case 0: {
                boolean enabled = (Boolean) obj2;
                // Only a true value acts; false leaves the source untouched.
                if (enabled) {
                    mediaStore.invalidate();
                    // Invalidation happens before the zero-delay schedule, so the sync that runs
                    // next works on the invalidated source.
                    mediaStore.partialSyncTimerNew.schedule(0L);
                }
                return result;
            }
            case 1: {
                boolean enabled = (Boolean) obj2;
                if (enabled) {
                    mediaStore.invalidate();
                    mediaStore.partialSyncTimerNew.schedule(0L);
                }
                return result;
            }
            default: {
                int prevStatus = (Integer) obj;
                int newStatus = (Integer) obj2;
                // Leaving status 0 with a full sync pending: the flag is cleared, lastSyncTime is
                // reset to 0 and both id sets are emptied before partialSyncTimer is scheduled.
                // The partial work is not scheduled separately in this case.
                if (prevStatus == 0) {
                    if (mediaStore.fullSyncPending) {
                        String galleryTag = TaskUtils.galleryTag("MediaStoreMediaSource");
                        Log.println(5, galleryTag, "Perform pending full synchronization");
                        mediaStore.fullSyncPending = false;
                        mediaStore.lastSyncTime = 0L;
                        mediaStore.changedMediaIds.clear();
                        mediaStore.invalidMediaIds.clear();
                        mediaStore.partialSyncTimer.schedule();
                    } else {
                        // Otherwise, queued changed or invalid ids schedule partialSyncTimerNew. A
                        // positive lastSyncTime then also schedules partialSyncTimer, so both may
                        // fire on one transition.
                        if ((mediaStore.changedMediaIds.isNotEmpty())
                                || mediaStore.invalidMediaIds.isNotEmpty()) {
                            String p2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                            Log.println(5, p2, "Perform pending partial synchronization");
                            mediaStore.partialSyncTimerNew.schedule();
                        }
                        long lastSyncTime = mediaStore.lastSyncTime;
                        if (lastSyncTime > 0) {
                            String p2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                            Log.println(5, p2, "Perform full synchronization");
                            mediaStore.partialSyncTimer.schedule();
                        }
                    }
                } else if (newStatus == 0) {
                    // cancel() returning true means a partialSyncTimer run was still waiting. It
                    // is recorded in fullSyncPending so that the next move out of status 0
                    // performs it.
                    if (mediaStore.partialSyncTimer.cancel()) {
                        String p2 = TaskUtils.galleryTag("MediaStoreMediaSource");
                        Log.println(5, p2, "Perform pending full synchronization when starting activity");
                        mediaStore.fullSyncPending = true;
                    }
                    mediaStore.partialSyncTimerNew.cancel();
                    // Makes lastSyncTime positive. For example, going from 1 to 0 and back to 1
                    // with no ids queued schedules only partialSyncTimer, through the lastSyncTime
                    // > 0 branch above.
                    mediaStore.lastSyncTime = System.currentTimeMillis();
                }
                return result;
            }
        }
    }
}
