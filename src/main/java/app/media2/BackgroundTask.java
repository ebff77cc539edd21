/*
 * Runs one of three deferred jobs, chosen by taskKind, using four untyped slots that run casts
 * back to the types each kind needs. Kind 0 applies a batch of faces to a face manager and
 * completes the reset task after the final batch. Kind 1 applies a thumbnail's position and
 * resolves its task with that thumbnail. Any other kind releases an audio track and drops one
 * reference to the shared executor.
 */
package app.media2;

import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import com.taltato.gallery.fragment.DelayedRemoveTask;

import app.property.ChainedPropertyRef;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.playback.SharedExecutor;
import app.protobuf.ObjectPools;
import app.util.StringFormatter;
import app.task.TaskContext;

import java.util.AbstractCollection;

public final class BackgroundTask implements Runnable {
   /**
    * Selects the branch in run: 0 and 1 are explicit, and every other value takes the
    * audio-release branch.
    */
   public final int taskKind;
   public final Object owner;
   public final Object input;
   public final Object callback;
   public final Object extra;

   public BackgroundTask(Object owner, Object input, Object callback, Object extra, int taskKind) {
      this.taskKind = taskKind;
      this.owner = owner;
      this.input = input;
      this.callback = callback;
      this.extra = extra;
   }

   @Override
   public final void run() {
      switch (taskKind) {
         case 0: {
            BeldatecFaceManager manager = (BeldatecFaceManager)owner;
            PlainList faces = (PlainList)input;
            AbstractCollection allFaces = (PlainList)callback;
            TaskContext taskContext = (TaskContext)extra;
            String message = "null";

            try {
               // Runs inside try so that, if the update throws, the finally block still recycles
               // the batch and, for the last batch, completes the task.
               manager.onFacesAddedOrUpdated(faces, true);
               manager.faceGroupUpdater.postIfAbsent(0L);
            } finally {
               // The last batch covers the whole collection, so the reset is complete
               if (faces == allFaces) {
                  String tag = TaskUtils.galleryTag(manager.getComponentName());
                  String text = StringFormatter.wrapCount("resetFaceGroupsAsync, complete resetting ", " face(s)",
                          allFaces.size());
                  if (text != null) {
                     String logText = text.toString();
                     if (logText != null) {
                        message = logText;
                     }
                  }

                  // Priority 5 is Log.WARN; message stays "null" only if the formatter returns
                  // null.
                  Log.println(5, tag, message);
                  taskContext.complete();
               }
               // Recycled only after allFaces.size() was read above, because for the last batch
               // faces and allFaces are the same list.
               ObjectPools.recycleList(faces);
            }
            return;
         }
         case 1: {
            MultiBitmapThumbnail thumbnail = (MultiBitmapThumbnail)callback;
            ((ThumbnailManagerImpl)owner).applyThumbnailPosition((MediaInfo2)input, thumbnail, false);
            ((TaskContext)extra).resolve(thumbnail);
            return;
         }
         default: {
            AudioTrack track = (AudioTrack)owner;
            ChainedPropertyRef listener = (ChainedPropertyRef)input;
            Handler handler = (Handler)callback;
            Object completionListener = extra;

            try {
               track.flush();
               track.release();
            } finally {
               // Posts the removal only while the handler's looper thread is still alive; a null
               // listener needs no removal.
               if (listener != null && handler.getLooper().getThread().isAlive()) {
                  handler.post(new DelayedRemoveTask(22, listener, completionListener));
               }

               // Runs in finally, so the reference is dropped even if flush or release throws; the
               // task that takes the count to zero shuts the executor down and clears the field
               // under the same lock.
               synchronized (SharedExecutor.LOCK) {
                  if (--SharedExecutor.refCount == 0) {
                     SharedExecutor.executor.shutdown();
                     SharedExecutor.executor = null;
                  }
               }
            }
            return;
         }
      }
   }
}
