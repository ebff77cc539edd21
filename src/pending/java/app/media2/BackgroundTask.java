package app.media2;

import android.util.Log;

import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.ThumbnailManagerImpl;

import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import app.util.StringFormatter;
import app.task.TaskContext;

import java.util.AbstractCollection;

/**
 * One Runnable whose fields are reinterpreted by taskKind. Each case casts owner, input, callback
 * and extra to different types, so the constructor arguments must match the kind.
 */
public final class BackgroundTask implements Runnable {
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
               // Faces are handled in batches; the list is recycled to the pool in every case,
               // even if the update throws.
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

                  Log.println(5, tag, message);
                  taskContext.complete();
               }
               // The list must not be used after recycling; the comparison above runs first for
               // that reason.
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
            // The other kind of the first commit released an audio track the way the player
            // library's audio sink does internally; the player library (Media3) does that itself.
            throw new IllegalStateException("Unknown task kind " + taskKind);
         }
      }
   }
}
