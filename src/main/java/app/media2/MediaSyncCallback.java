/*
 * Runs when a media copy (mode 0) or an empty-media creation (any other mode) has a task waiting
 * for the media store to sync. Both modes log a warning, park the received TaskContext in the
 * source's waitingMediaTasks under the id held in the LongRef, and then schedule a sync of that id
 * for removal and update events. Only the log text differs between them.
 */
package app.media2;

import android.util.Log;

import app.collection.TaskUtils;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Ref.LongRef;
import app.task.TaskContext;
import app.util.StringFormatter;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class MediaSyncCallback implements Function1 {
   public final int mode;
   public final MediaStoreMediaSource mediaSource;
   public final LongRef mediaKey;

   public MediaSyncCallback(MediaStoreMediaSource mediaSource, LongRef mediaKey, int mode) {
      super();
      this.mode = mode;
      this.mediaSource = mediaSource;
      this.mediaKey = mediaKey;
   }

   @Override
   public final Object invoke(Object value) {
      Unit unit = Unit.INSTANCE;
      MediaStoreMediaSource mediaSource = this.mediaSource;
      String message = "null";
      // The id is read from the holder at call time, so a value stored into it after construction
      // is the one used.
      LongRef mediaKey = this.mediaKey;
      int mode = this.mode;
      TaskContext taskControl = (TaskContext) value;
      switch(mode) {
         case 0: {
            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String text = StringFormatter.concat("copyMediaAsyncImpl, wait for synchronization of copied media ", mediaKey.element);
            if (text != null) {
               String logText = text.toString();
               if (logText != null) {
                  message = logText;
               }
            }

            Log.println(5, tag, message);
            // Parked before the sync is scheduled, so the task is already in the map when that
            // sync is requested.
            mediaSource.waitingMediaTasks.put(mediaKey.element, taskControl);
            long mediaId = mediaKey.element;
            // Both event bits are OR-ed into one mask for a single scheduled sync.
            mediaSource.scheduleMediaSync(mediaId, MediaSourceEvents.removedKey | MediaSourceEvents.updatedKey);
            return unit;
         }
         default: {
            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String text = StringFormatter.concat("createEmptyMediaAsyncImpl, wait for synchronization of created media ", mediaKey.element);
            if (text != null) {
               String logText = text.toString();
               if (logText != null) {
                  message = logText;
               }
            }

            Log.println(5, tag, message);
            mediaSource.waitingMediaTasks.put(mediaKey.element, taskControl);
            long mediaId = mediaKey.element;
            mediaSource.scheduleMediaSync(mediaId, MediaSourceEvents.removedKey | MediaSourceEvents.updatedKey);
            return unit;
         }
      }
   }
}
