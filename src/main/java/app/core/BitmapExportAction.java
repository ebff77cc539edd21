/*
 * Wraps one bitmap export as a callback that is invoked with a TaskContext. The constructor
 * captures the export manager, the bitmap, the file name and a kind selector. invoke saves the
 * bitmap to the cache through the manager. Kind 0 then resolves the context with the resulting
 * Uri. Any other kind puts that Uri on the clipboard and completes the context. In both branches a
 * null Uri from the save fails the context with a RuntimeException.
 */
package app.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.net.Uri;

import app.task.TaskContext;
import com.taltato.gallery.FileExportManagerImpl;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;

public final class BitmapExportAction implements Function1 {
    public final FileExportManagerImpl exportManager;
    public final String fileName;
    public final Bitmap bitmap;
    /**
     * Selects the branch in invoke: 0 hands the Uri back, and every other value copies it to the
     * clipboard.
     */
    public final int kind;

    public BitmapExportAction(FileExportManagerImpl fileExportManagerImpl, Bitmap bitmap, String str, int i) {
        this.kind = i;
        this.exportManager = fileExportManagerImpl;
        this.bitmap = bitmap;
        this.fileName = str;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i2 = this.kind;
        FileExportManagerImpl fileExportManagerImpl = this.exportManager;
        Bitmap bitmap = this.bitmap;
        String str = this.fileName;
        TaskContext taskContext = (TaskContext) obj;
        switch (i2) {
            // Save the bitmap to the cache and hand back its uri
            case 0:
                Preconditions.g(taskContext, "control");
                Uri uriSaveImageToCache = fileExportManagerImpl.saveImageToCache(str, bitmap);
                if (uriSaveImageToCache != null) {
                    taskContext.resolve(uriSaveImageToCache);
                    break;
                } else {
                    taskContext.fail(new RuntimeException("Can not save bitmap to cache"));
                    break;
                }
            // Save the bitmap to the cache and put its uri on the clipboard
            default:
                Preconditions.g(taskContext, "control");
                Uri uriSaveImageToCache2 = fileExportManagerImpl.saveImageToCache(str, bitmap);
                if (uriSaveImageToCache2 != null) {
                    // The file name also serves as the clip's label.
                    ClipData clipDataNewUri = ClipData.newUri(fileExportManagerImpl.getApplication().getContentResolver(), str, uriSaveImageToCache2);
                    ClipboardManager clipboardManager = fileExportManagerImpl.clipboardManager;
                    // Without a clipboard service the copy is skipped, but the context is still
                    // completed with no value.
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipDataNewUri);
                    }
                    taskContext.complete();
                    break;
                } else {
                    taskContext.fail(new RuntimeException("Can not save bitmap to cache"));
                    break;
                }
        }
        // The outcome is reported only through the context, and the return value is always Unit.
        return Unit.INSTANCE;
    }
}
