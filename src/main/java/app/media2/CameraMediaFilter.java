/*
 * Camera album for a MediaManagerImpl. isDisplayable accepts camera-taken BaseMediaInfo items that
 * the base set accepts and whose bucket path fits the camera folder. getDetails returns the base
 * details wrapped in a RelativeAlbum for cameraName, enabled and shown, with a fixed title.
 */
package app.media2;

import com.taltato.gallery.media.MediaManagerImpl;

import java.io.File;

import app.collection.Caches;
import app.protobuf.FileUtils;
import app.task.OwnerTrackingLock;

public final class CameraMediaFilter extends MediaSet2 {
    public final String cameraName;
    public final int cameraNameLength;
    public final int prefixLength;

    public CameraMediaFilter(MediaManagerImpl mediaManager) {
        super(mediaManager, MediaSetKey.CAMERA);
        String galleryDir = mediaManager.getPrimaryVolumeName();
        char separatorChar = File.separatorChar;
        // This is the index just past the volume name and one separator, whether or not the name
        // already ends with one. For example, "/storage/emulated/0" (19 chars) and
        // "/storage/emulated/0/" (20 chars) both give 20, and an empty name gives 1.
        this.prefixLength = galleryDir.length() > 0 && kotlin.text.CharsKt.equals(galleryDir.charAt(kotlin.text.StringsKt.getLastIndex(galleryDir)), separatorChar, false) ? galleryDir.length() : galleryDir.length() + 1;
        OwnerTrackingLock lock = Caches.enabledFlag;
        String primVolName2 = mediaManager.getPrimaryVolumeName();
        this.cameraName = app.util.StringFormatter.concat(FileUtils.getFileName(primVolName2), "Camera");
        this.cameraNameLength = this.cameraName.length();
    }

    @Override // app.media2.MediaSet2
    public final boolean isDisplayable(MediaInfo2 mediaInfo) {
        app.protobuf.Preconditions.g(mediaInfo, "mediaInfo");
        if ((mediaInfo instanceof BaseMediaInfo) && ((BaseMediaInfo) mediaInfo).isTakenByCamera() && super.isDisplayable(mediaInfo)) {
            String bucketName = ((BaseMediaInfo) mediaInfo).getBucketName();
            // The bucket must be exactly cameraNameLength characters long or have the separator at
            // index cameraNameLength. A longer bucket with any other character at that index is
            // rejected.
            if (bucketName.length() >= this.cameraNameLength && (bucketName.length() == this.cameraNameLength || bucketName.charAt(this.cameraNameLength) == File.separatorChar)) {
                for (int i = 0; i < 6; i++) {
                    // Only the six characters starting at prefixLength are compared with "Camera",
                    // ignoring case, so "camera" or "CAMERA" there also match.
                    if (!kotlin.text.CharsKt.equals(bucketName.charAt(this.prefixLength + i), "Camera".charAt(i), true)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override // app.media2.MediaSet2
    public final MediaSet getDetails() {
        MediaSet details = super.getDetails();
        MediaSet updated = new RelativeAlbum(details, this.cameraName);
        updated.enabled = true;
        updated.title = "## Nothing Camera ##";
        updated.hidden = false;
        return updated;
    }
}
