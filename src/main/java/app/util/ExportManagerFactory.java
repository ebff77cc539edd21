/*
 * Creates a FileExportManagerImpl and calls initialize with the application before returning it,
 * so callers get an initialized manager.
 */
package app.util;

import com.taltato.gallery.FileExportManagerImpl;
import com.taltato.gallery.GalleryApplication;

public abstract class ExportManagerFactory {
    public static FileExportManagerImpl createExportManager(GalleryApplication context) {
        FileExportManagerImpl exportManager = new FileExportManagerImpl();
        exportManager.initialize(context);
        return exportManager;
    }
}
