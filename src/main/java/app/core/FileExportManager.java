package app.core;

/**
 * Component contract of the file export manager (FileExportManagerImpl), which copies exported
 * images to the cache folder and clipboard. Callers use the implementation directly.
 */
public interface FileExportManager {
}
