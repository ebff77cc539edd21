package app.jobs;

import android.os.Trace;
import android.util.Log;

import app.collection.TaskUtils;
import app.media2.FileSnapshot;
import app.media2.MediaInfoWithSize;
import app.media2.MediaKey;
import app.media2.MultiBitmapThumbnail;
import app.media2.ThumbnailDiskCache;
import app.naming.NameGenerator;
import app.protobuf.FileUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.File;

/**
 * Work that ThumbnailLoader queues on a thumbnail disk cache's own executor, chosen by kind:
 * 10 removes every cached file of a media, 11 writes a thumbnail into the cache. Both run on the
 * cache's single thread, which is what lets them touch its list and map without locks.
 */
public final class IndexedAction implements Function0 {
    public final int kind;
    public final ThumbnailDiskCache cache;
    public final Object argument;

    public IndexedAction(int kind, ThumbnailDiskCache cache, Object argument) {
        this.kind = kind;
        this.cache = cache;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        ThumbnailDiskCache cache = this.cache;
        switch (this.kind) {
            case 10:
                removeFiles(cache, (MediaKey) this.argument);
                return Unit.INSTANCE;
            // Every kind other than 10 is treated as a put, so argument must then be a
            // MultiBitmapThumbnail.
            default:
                putThumbnail(cache, (MultiBitmapThumbnail) this.argument);
                return Unit.INSTANCE;
        }
    }

    /**
     * Deletes the files of every size index of the media: the files named after the media in its
     * directory whose header holds this key (or cannot be read).
     */
    private static void removeFiles(ThumbnailDiskCache cache, MediaKey key) {
        // listFiles gives null when the directory is missing or unreadable; then there is nothing
        // to remove.
        File[] files = new File(cache.directoryFor(key)).listFiles();
        if (files == null) {
            return;
        }
        // The trailing "-" keeps one name from matching a longer name that starts with it: "ab-"
        // does not match "abc-1".
        String prefix = ThumbnailDiskCache.fileNameFor(key) + "-";
        int removed = 0;
        // A null check result, for a header that cannot be read, counts as a match, so such files
        // are removed too.
        for (File file : files) {
            // Distinct ids can share a file name, so the key in the header decides.
            if (!file.getName().startsWith(prefix) || Boolean.FALSE.equals(cache.checkMediaKeyInFile(file, key))) {
                continue;
            }
            // The entry leaves the list before the delete, even if the delete then fails.
            FileSnapshot entry = (FileSnapshot) cache.entriesByPath.get(file.getAbsolutePath());
            if (entry != null) {
                cache.unlink(entry);
            }
            if (FileUtils.delete(file)) {
                removed++;
            }
        }
        // Logs only when at least one file went away.
        if (removed > 0) {
            Log.println(3, TaskUtils.tagOf(cache.logTag), "remove, removed " + removed + " file(s) of thumbnail of media " + key
                    + ", data size: " + NameGenerator.formatSize(cache.totalBytes) + "/" + cache.sizeText);
        }
    }

    /**
     * Writes the thumbnail to its file and puts the file at the head of the list (most recent);
     * the oldest files are then deleted until the cache fits its limit again.
     */
    private static void putThumbnail(ThumbnailDiskCache cache, MultiBitmapThumbnail thumbnail) {
        MediaInfoWithSize info = thumbnail.source;
        // Ended in finally, so every early return closes the trace section.
        Trace.beginSection(cache.putSection);
        try {
            File file = cache.createCachedFile(info);
            // Nothing is recorded when no file could be created or written.
            if (file == null || !cache.writeThumbnails(file, thumbnail)) {
                return;
            }
            String path = file.getAbsolutePath();
            FileSnapshot previous = (FileSnapshot) cache.entriesByPath.get(path);
            // A rewrite of the same path drops its old entry first, so the path is never listed
            // twice.
            if (previous != null) {
                cache.unlink(previous);
            }
            FileSnapshot entry = new FileSnapshot(file);
            cache.entriesByPath.put(path, entry);
            // The size is taken from the snapshot of the file as written.
            cache.totalBytes += entry.length;
            // When promote returns false, the cache is not trimmed on this put.
            if (!cache.promote(info.mediaKey, entry)) {
                return;
            }
            // The first entry of an empty list is also its tail.
            if (cache.lruTail == null) {
                cache.lruTail = entry;
            }
            // The loop stops at the new entry, so it is never evicted here, even when it alone
            // exceeds maxBytes.
            while (cache.totalBytes > cache.maxBytes && cache.lruTail != null && cache.lruTail != entry) {
                FileSnapshot oldest = cache.lruTail;
                cache.unlink(oldest);
                // The delete result is ignored; the entry is gone from the list either way.
                FileUtils.delete(oldest.file);
            }
        } finally {
            Trace.endSection();
        }
    }
}
