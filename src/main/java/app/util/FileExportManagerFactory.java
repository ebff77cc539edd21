package app.util;

import com.taltato.gallery.FileExportManagerImpl;
import com.taltato.gallery.GalleryApplication;

/**
 * Static methods only. Construction is left to ExportManagerFactory.
 */
public abstract class FileExportManagerFactory {
    // Creates the application's file export manager, attached to the application.
    public static FileExportManagerImpl create(GalleryApplication app) {
        return ExportManagerFactory.createExportManager(app);
    }
}
