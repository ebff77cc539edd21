/*
 * Starts a background save of a bitmap under a given file name and returns the resulting Task. The
 * work runs as a BitmapExportAction on the executor that the export manager's saveExecutorProvider
 * supplies.
 */
package app.util;

import android.graphics.Bitmap;
import android.net.Uri;

import app.collection.TaskUtils;
import app.core.BitmapExportAction;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.Task;
import com.taltato.gallery.FileExportManagerImpl;

import java.util.concurrent.ExecutorService;

public abstract class BitmapSaver {
    public static Task exportBitmap(FileExportManagerImpl exportManager, Bitmap bitmap, String filename) {
        final CancellationToken cancellationToken = CancellationToken.NONE;
        OwnerTrackingLock sharedLock = Task.sharedLock;

        // The task is typed to Uri and is given CancellationToken.NONE rather than a token from
        // the caller.
        return TaskUtils.callWithService(Uri.class, (ExecutorService) exportManager.saveExecutorProvider.get(), cancellationToken, new BitmapExportAction(exportManager, bitmap, filename, 0));
    }

    /** Same as {@link #exportBitmap}, under the name the drag-and-drop export uses. */
    public static Task save(FileExportManagerImpl exportManager, Bitmap bitmap, String filename) {
        return exportBitmap(exportManager, bitmap, filename);
    }
}
