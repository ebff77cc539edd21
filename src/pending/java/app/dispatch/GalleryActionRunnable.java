package app.dispatch;

import android.icu.util.TimeZone;
import android.net.Uri;

import app.collection.PlainList;
import app.media2.MediaDirectoryItem;
import app.media2.SegmentationProcessor;
import app.protobuf.ObjectPools;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.media.MediaStoreMediaSource;

/**
 * One posted action for many call sites: the kind, given first to the constructor, picks what
 * runs, and the meaning of first and second depends on it.
 */
public final class GalleryActionRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public GalleryActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                // The time zone changed while the application's thread was elsewhere.
                ((GalleryApplication) first).setProperty(GalleryApplication.timeZoneProperty, (TimeZone) second);
                return;
            case 8:
                // Marks the hidden directory paths as loaded, so that getDetails stops waiting. No
                // store of hidden folder paths stands in the program; the empty path, which is
                // always hidden, is the one entry.
                synchronized (MediaDirectoryItem.lock) {
                    MediaDirectoryItem.loadedPaths.add("");
                    MediaDirectoryItem.lock.notifyAll();
                }
                return;
            case 12: {
                // The segmentation module was installed; the processor can now run.
                SegmentationProcessor processor = (SegmentationProcessor) first;
                processor.installing = false;
                processor.onModuleInstalled();
                return;
            }
            case 20:
                // A new capture reported by the camera, handled on the media source's thread.
                MediaStoreMediaSource.handleNewMediaCaptured((MediaStoreMediaSource) first, (Uri) second);
                return;
            case 21: {
                // A batch of faces loaded from the face store; the pooled list goes back after.
                PlainList faces = (PlainList) second;
                ((BeldatecFaceManager) first).onFacesAddedOrUpdated(faces, false);
                ObjectPools.recycleList(faces);
                return;
            }
            default:
                throw new IllegalStateException("No action of kind " + kind + ".");
        }
    }
}
