/*
 * Produces a generated name for one of the media manager's volumes, chosen by mode: 0 is primary,
 * 1 is document, 2 is external, and any other value is download. Each branch reads the volume name
 * from the source's media manager and passes it to NameGenerator.generate. Only the external
 * branch can block: when that name is not yet set, it waits on the manager's syncLock until
 * another thread sets the name and notifies.
 */
package app.media2;

import android.net.Uri;

import app.collection.Caches;
import kotlin.jvm.functions.Function0;
import app.protobuf.Preconditions;
import app.naming.NameGenerator;
import app.task.OwnerTrackingLock;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaStoreMediaSource;

public final class MediaSourceSupplier implements Function0 {
    public final MediaStoreMediaSource source;
    public final int mode;

    public MediaSourceSupplier(MediaStoreMediaSource source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        try {
            MediaStoreMediaSource mediaSource = source;
            switch (mode) {
                case 0: {
                    Uri baseUri = MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
                    OwnerTrackingLock lock = Caches.enabledFlag;
                    return NameGenerator.generate(mediaSource.mediaManager.getPrimaryVolumeName());
                }
                case 1: {
                    Uri baseUri = MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
                    OwnerTrackingLock lock = Caches.enabledFlag;
                    return NameGenerator.generate(mediaSource.mediaManager.getDocumentVolumeName());
                }
                case 2: {
                    Uri baseUri = MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
                    OwnerTrackingLock lock = Caches.enabledFlag;
                    MediaManagerImpl manager = mediaSource.mediaManager;
                    String volumeName = manager.externalVolumeName;
                    // If the name is already published, it is used directly without taking the
                    // lock.
                    if (volumeName == null) {
                        // Wait until the manager has published the external volume name.
                        synchronized (manager.syncLock) {
                            while (manager.externalVolumeName == null) {
                                // Waits in a loop, so a spurious wakeup or a notify sent
                                // before the name is set does not reach the null check below.
                                manager.syncLock.wait();
                            }
                        }
                        volumeName = manager.externalVolumeName;
                        // The loop only exits once the name was seen non-null under the lock.
                        Preconditions.checkNotNull(volumeName);
                    }
                    return NameGenerator.generate(volumeName);
                }
                default: {
                    Uri baseUri = MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
                    OwnerTrackingLock lock = Caches.enabledFlag;
                    return NameGenerator.generate(mediaSource.mediaManager.getDownloadVolumeName());
                }
            }
        } catch (Throwable thrown) {
            // An InterruptedException from wait reaches the caller unwrapped through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
