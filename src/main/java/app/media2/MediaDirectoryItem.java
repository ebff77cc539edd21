/*
 * Represents one directory as a media set keyed by its relative path, decides whether that
 * directory sits in a public root, and builds its album details. Public-root status is true
 * whenever the manager supports a media proxy; otherwise the path is compared with DCIM, Downloads
 * and Pictures paths cached in static arrays. The static loadedPaths and lock tie instances
 * together. Construction while loadedPaths is empty submits a background job, and getDetails waits
 * on lock if the set is empty before using it to mark albums hidden.
 */
package app.media2;

import android.os.Environment;

import app.core.BaseComponent;
import app.dispatch.GalleryActionRunnable;
import app.protobuf.Preconditions;
import app.naming.NameGenerator;
import kotlin.text.StringsKt;

import com.taltato.gallery.media.MediaManagerImpl;

import java.io.File;
import java.util.HashSet;

import org.json.JSONObject;

public final class MediaDirectoryItem extends MediaSet2 {
    /**
     * The platform's standard public directory names, in a fixed order.
     */
    public static final String[] MEDIA_DIRECTORIES = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_PODCASTS, Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_AUDIOBOOKS, Environment.DIRECTORY_RECORDINGS};
    /**
     * This set is shared by all instances. While it is empty, the constructor submits a load job
     * and getDetails waits. Once it is filled, a directory whose relative path is listed in it
     * gets a hidden album.
     */
    public static final HashSet loadedPaths;
    public static final Object lock;
    /**
     * Filled once, on first use by an instance whose manager lacks media proxy support; an empty
     * array means the paths have not been computed yet.
     */
    public static String[] publicDirectoryPaths;
    /**
     * Each entry is the matching publicDirectoryPaths entry plus a trailing separator.
     */
    public static String[] publicDirectoryPrefixes;
    public final boolean inPublicRoot;
    public final String displayName;
    public final String relativePath;

    static {
        loadedPaths = new HashSet();
        lock = new Object();
        publicDirectoryPaths = new String[0];
        publicDirectoryPrefixes = new String[0];
    }

    public MediaDirectoryItem(MediaEvents mediaManager, String relativeDirectoryPath) {
        super(mediaManager, MediaInfoHelper.createDirectoryMediaSet(relativeDirectoryPath));
        boolean publicRoot;
        boolean matchesRoot = true;
        Preconditions.checkNotNullParameter(mediaManager, "mediaManager");
        Preconditions.checkNotNullParameter(relativeDirectoryPath, "relativeDirectoryPath");
        if (!((MediaManagerImpl) mediaManager).isMediaProxySupported()) {
            if (publicDirectoryPaths.length == 0) {
                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Preconditions.checkNotNull(absolutePath);
                String absolutePath2 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                Preconditions.checkNotNullExpressionValue(absolutePath2, "getAbsolutePath(...)");
                // Each public path comes from NameGenerator.combinePath applied to the external
                // storage root and that directory's absolute path.
                String dcimPath = NameGenerator.combinePath(absolutePath, absolutePath2);
                String absolutePath3 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                Preconditions.checkNotNullExpressionValue(absolutePath3, "getAbsolutePath(...)");
                String downloadsPath = NameGenerator.combinePath(absolutePath, absolutePath3);
                String absolutePath4 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                Preconditions.checkNotNullExpressionValue(absolutePath4, "getAbsolutePath(...)");
                publicDirectoryPaths = new String[]{dcimPath, downloadsPath, NameGenerator.combinePath(absolutePath, absolutePath4)};
                String[] prefixes = new String[3];
                // The trailing separator makes the prefix test match only children. A DCIM prefix
                // ending in the separator matches DCIM/Camera but not a sibling such as DCIM2.
                for (int i = 0; i < 3; i++) {
                    prefixes[i] = publicDirectoryPaths[i] + File.separatorChar;
                }
                publicDirectoryPrefixes = prefixes;
            }
            String[] paths = publicDirectoryPaths;
            int length = paths.length;
            int i2 = 0;
            // Scans the three paths for an exact match; matchesRoot stays true only if some entry
            // equals the relative path.
            while (true) {
                if (i2 >= length) {
                    matchesRoot = false;
                    break;
                } else if (relativeDirectoryPath.equals(paths[i2])) {
                    break;
                } else {
                    i2++;
                }
            }
            // Without an exact match, the path is public when it starts with one of the prefixes,
            // compared case-sensitively.
            if (!matchesRoot) {
                String[] prefixes = publicDirectoryPrefixes;
                int length2 = prefixes.length;
                int i3 = 0;
                while (true) {
                    if (i3 >= length2) {
                        publicRoot = false;
                        break;
                    } else if (StringsKt.startsWith(relativeDirectoryPath, prefixes[i3], false)) {
                        publicRoot = true;
                        break;
                    } else {
                        i3++;
                    }
                }
            } else {
                publicRoot = true;
            }
        } else {
            // With media proxy support every directory counts as a public root, and the static
            // path arrays are never computed.
            publicRoot = true;
        }
        this.inPublicRoot = publicRoot;
        // Both values come from the key built by MediaInfoHelper.createDirectoryMediaSet, not
        // straight from the constructor argument.
        this.displayName = NameGenerator.toDisplayName(this.mediaSetKey.id, true);
        this.relativePath = this.mediaSetKey.id;
        // Each instance created while loadedPaths is still empty submits its own job to the
        // background executor.
        if (loadedPaths.isEmpty()) {
            BackgroundExecutors.executor.submit(new GalleryActionRunnable(8, this, mediaManager));
        }
    }

    public final String getDirectoryPath() {
        return this.relativePath;
    }

    @Override
    public final boolean isDisplayable(MediaInfo2 mediaInfo2) {
        Preconditions.checkNotNullParameter(mediaInfo2, "mediaInfo");
        // Every media item belongs in this set; the argument is only null-checked.
        return true;
    }

    @Override
    public final void saveCachedState(JSONObject jSONObject) {
        try {
            super.saveCachedState(jSONObject);
            // The relative path is saved under the key rdp, after the superclass state.
            jSONObject.put("rdp", this.relativePath);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final MediaSet getDetails() {
        try {
            RelativeAlbum relativeAlbum = new RelativeAlbum(super.getDetails(), this.mediaSetKey.id);
            // The outer check skips locking once paths are loaded, and the inner check repeats it
            // under lock before wait, which releases lock until notified. The wait happens once,
            // so after waking the method continues even if the set is still empty.
            if (loadedPaths.isEmpty()) {
                Object obj = lock;
                synchronized (obj) {
                    if (loadedPaths.isEmpty()) {
                        obj.wait();
                    }
                }
            }
            relativeAlbum.publicRoot = this.inPublicRoot;
            // An empty display name gets one string resource as its title, and a path equal to the
            // external volume name gets another. Any other directory uses its display name.
            if (this.displayName.length() == 0) {
                String string = ((BaseComponent) this.mediaManager).requireApplication().getString(2131886513);
                relativeAlbum.setTitle(string);
            } else if (Preconditions.areEqual(this.relativePath, ((MediaManagerImpl) this.mediaManager).getExternalVolumeName())) {
                String string2 = ((BaseComponent) this.mediaManager).requireApplication().getString(2131886156);
                relativeAlbum.setTitle(string2);
            } else {
                relativeAlbum.setTitle(this.displayName);
            }
            // An empty relative path always yields a hidden album; any other path is hidden only
            // when it is listed in loadedPaths.
            relativeAlbum.hidden = !(this.relativePath.length() == 0) ? loadedPaths.contains(this.relativePath) : true;
            relativeAlbum.enabled = false;
            return relativeAlbum;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, leave a method that does not
     * declare it. The return type only allows callers to write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
