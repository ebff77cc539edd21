/*
 * Copies one media item into a target folder as a deferred Function0, returning Unit on success
 * and failing by exception. invoke checks cancellation and opens a trace section that the finally
 * block closes on every exit. It then resolves the target directory from the item's category and
 * paths, creates it, and runs a MediaCopyTask through the media source's queryWithUri. A directory
 * that can't be created throws IllegalArgumentException; a null result, a thrown error or a false
 * result all end in RuntimeException after logging.
 */
package app.media2;

import app.util.MediaFileOps;
import app.util.MediaFileTransfer;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Ref.LongRef;
import app.category.MediaCategory;
import app.task.CancellationToken;

import android.os.Environment;
import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;

public final class MediaCopyTask2 implements Function0 {
   public final String displayName;
   public final MediaStoreMediaSource mediaSource;
   public final CancellationToken cancellationToken;
   public final String relativePath;
   public final long mediaId;
   /**
    * Handed on unchanged to MediaCopyTask, so that task and whoever built this one hold the same
    * holder object.
    */
   public final LongRef pendingMediaKey;
   public final BaseMediaInfo item;

   public MediaCopyTask2(long mediaId, BaseMediaInfo item, MediaStoreMediaSource mediaSource, CancellationToken cancellationToken, String relativePath, String displayName, LongRef pendingMediaKey) {
      super();
      this.cancellationToken = cancellationToken;
      this.mediaId = mediaId;
      this.item = item;
      this.relativePath = relativePath;
      this.mediaSource = mediaSource;
      this.displayName = displayName;
      this.pendingMediaKey = pendingMediaKey;
   }

   @Override
   public final Object invoke() {
      BaseMediaInfo item = this.item;
      MediaStoreMediaSource mediaSource = this.mediaSource;
      String displayName = this.displayName;
      LongRef pendingMediaKey = this.pendingMediaKey;
      CancellationToken cancellationToken = this.cancellationToken;
      // Cancellation is checked here only, before any work is done; the same token is also passed
      // on to MediaCopyTask.
      cancellationToken.throwIfCancelled();
      long mediaId = this.mediaId;
      StringBuilder sectionName = new StringBuilder();
      sectionName.append("MSMS copy media (");
      sectionName.append(mediaId);
      sectionName.append(')');
      // The section name carries the id: for example, mediaId 42 gives "MSMS copy media (42)".
      Trace.beginSection(sectionName.toString());

      try {
         String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
         MediaCategory category = item.getCategory();
         int i = SwitchMapHolder.$SwitchMap$app$category$MediaCategory[category.ordinal()];
         String relativePath = this.relativePath;
         File directory;
         // Categories mapped to 1 always go under the external storage root; for example, root S
         // and relativePath Pictures/Copy give S/Pictures/Copy.
         switch (i) {
            case 1:{
                directory = new File(storagePath + "/" + relativePath);
                break;
            }
            default:{
                // Other categories derive the folder from the item's own directory path via
                // replaceTrailingDirName, but only when both its directory path and relative path
                // are non-empty; otherwise they fall back to the storage root, as case 1 does.
                if (item.getDirectoryPath().length() > 0 && item.getRelativePath().length() > 0) {
                    directory = new File(MediaFileTransfer.replaceTrailingDirName(
                            item.getDirectoryPath(), item.getRelativePath(), relativePath));
                } else {
                    directory = new File(storagePath + "/" + relativePath);
                }
                break;
            }
         }

         String message = "null";
         // makeDirs also receives relativePath and the source; a false return is logged at error
         // priority (6) and aborts before any copy is attempted.
         if (!MediaFileOps.makeDirs(mediaSource, directory, relativePath)) {
            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String text = "copyMediaAsyncImpl, cannot create directory '" + relativePath + "'";
            if (text != null) {
               String logText = text.toString();
               if (logText != null) {
                  message = logText;
               }
            }
            Log.println(6, tag, message);
            throw new IllegalArgumentException("Cannot create directory '" + relativePath + "'.");
         }

         boolean updated = false;
         try {
            Boolean result = (Boolean)mediaSource.queryWithUri(new MediaCopyTask(mediaId, item, mediaSource, cancellationToken, displayName, relativePath, pendingMediaKey));
            // A null result is taken to mean the media store could not be reached, and updated
            // stays false.
            if (result != null) {
               updated = result;
            } else {
               Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                       "copyMediaAsyncImpl, unable to access media store");
            }
         } catch (Throwable error) {
            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String text = "copyMediaAsyncImpl, error occurred while copying media " + mediaId;
            String logText;
            if (text == null || (logText = text.toString()) == null) {
               logText = "null";
            }
            Log.e(tag, logText, error);
         }

         // Reached with updated false on a false result, a null result or a caught error.
         if (!updated) {
            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
            String text = "copyMediaAsyncImpl, failed to update media store for copying media " + mediaId;
            if (text != null) {
               String logText = text.toString();
               if (logText != null) {
                  message = logText;
               }
            }
            Log.println(6, tag, message);
            throw new RuntimeException("Failed to update media store for copying media " + mediaId + ".");
         }

         return Unit.INSTANCE;
      } finally {
         Trace.endSection();
      }
   }
}
