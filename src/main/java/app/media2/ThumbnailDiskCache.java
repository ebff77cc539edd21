/*
 * Keeps thumbnails of one ThumbnailSize on disk under the app cache directory, one file per media
 * and size index, and tracks those files in an in-memory LRU list of FileSnapshot entries with a
 * running byte total. Each instance owns a single-thread executor, and loadAsync submits work to
 * it with a priority taken from its flags. A file holds a version byte, the offset of its payload,
 * a header with the media key and the attributes the thumbnail was made from, then a payload of
 * encoded frames. writeThumbnails builds the payload and writeThumbnailToFile lays out the file;
 * the check and read methods parse it in the same order. promote and unlink keep the list,
 * entriesByPath and totalBytes in step, and the scratch buffers are fields reused across calls.
 */
package app.media2;

import app.collection.TaskUtils;
import app.gallery.filter.MediaTask;
import app.naming.NameGenerator;
import app.util.StreamWriter;
import java.util.Comparator;
import app.protobuf.FileUtils;
import app.errors.IllegalStateHandler;
import kotlin.text.StringsKt;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;
import java.util.concurrent.ThreadFactory;
import kotlin.Unit;
import app.util.BitmapDecoder;
import app.util.StreamUtils;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import com.taltato.gallery.GalleryApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ThumbnailDiskCache {

    /**
     * Sum of the lengths of the entries in the list; unlink subtracts an entry's length when it
     * leaves. Marked volatile so another thread reading it, for example for a log line, sees the
     * latest value.
     */
    public volatile long totalBytes;

    /**
     * Byte limit for this cache; a value of zero or less makes loadAsync return an already
     * succeeded task without touching the disk.
     */
    public final long maxBytes;

    public final String logTag;

    /**
     * 1 MiB scratch buffer passed to StreamUtils when reading header fields and frame headers.
     */
    public final byte[] readBuffer;

    /**
     * Most recently promoted entry. promote moves entries here, so the tail end of the list holds
     * the least recently used files.
     */
    public FileSnapshot lruHead;

    /**
     * Least recently used entry, or null when the list is empty; promote and unlink move it back
     * to the previous entry when the tail itself is moved or removed.
     */
    public FileSnapshot lruTail;

    public final String cloneSection;

    public final String promoteSection;

    /**
     * 1 MiB scratch buffer passed to StreamWriter for every integer, long and string written to a
     * file or to packBuffer.
     */
    public final byte[] writeBuffer;

    /**
     * When set, stops collectFiles from waiting on pending tasks between directories and skips its
     * final pending-task run.
     */
    public boolean interrupted;

    public final ExecutorService executor;

    public final String directory;

    /**
     * Collects the whole payload of one thumbnail (frame count, then each frame's header and
     * bytes) before it is copied out and written to the file.
     */
    public final ByteArrayCopyStream packBuffer;

    public final String decodeSection;

    /**
     * Maps a file's absolute path to its FileSnapshot entry; unlink removes entries by that same
     * key.
     */
    public final HashMap entriesByPath;

    /**
     * Grown on demand to hold one encoded frame; it keeps its largest size between calls.
     */
    public byte[] encodeBuffer;

    public final String getSection;

    /**
     * Grown on demand to hold the whole packed payload; like encodeBuffer, it is reused by later
     * writes.
     */
    public byte[] outputBuffer;

    public final String encodeSection;

    public final File dir;

    /**
     * Short code picked from the size's ordinal; it appears in every trace section name and in the
     * executor's registered name.
     */
    public final String queueType;

    public final String putSection;

    public final String sizeText;

    public final String clearSection;

    /**
     * Receives one frame's compressed bytes; it is reset after each frame so the next frame starts
     * empty.
     */
    public final ByteArrayCopyStream bitmapBuffer;

    public final String writeSection;

    public final ThumbnailSize size;

    /**
     * Next modification time that promote stamps on a file. It starts at the construction time and
     * goes up by one on each promote, so later promotions always get later times even within one
     * millisecond.
     */
    public long nextTimestamp;

    /** Orders the cached files most recently modified first, so those past the size limit are the oldest. */
    public static final Comparator<File> POOL = (first, second) -> Long.compare(second.lastModified(), first.lastModified());

    /**
     * Builds the directory path cacheDir + "/thumbnails/" + size and the 1 MiB and 4 MiB buffers.
     * It creates an executor whose one thread is named "STQ " + size, registers a name for that
     * executor, and schedules a lowest-priority MediaTask on it that is given maxBytes and size.
     */
    public ThumbnailDiskCache(GalleryApplication application, ThumbnailSize size, long maxBytes) {
        String queueType;
        this.size = size;
        this.maxBytes = maxBytes;
        this.sizeText = NameGenerator.formatSize(maxBytes);
        this.logTag = getClass().getSimpleName();
        this.readBuffer = new byte[1048576];
        this.directory = application.getCacheDir().getAbsolutePath() + "/thumbnails/" + size;
        this.writeBuffer = new byte[1048576];
        this.executor = Executors.newSingleThreadExecutor((ThreadFactory) runnable -> new Thread(runnable, "STQ " + size));
        this.bitmapBuffer = new ByteArrayCopyStream(4194304);
        this.packBuffer = new ByteArrayCopyStream(4194304);
        this.entriesByPath = new HashMap();
        this.nextTimestamp = System.currentTimeMillis();
        // Maps the size ordinal to its code; ordinals 0 to 5 are covered, and any other value
        // throws, so a new ThumbnailSize constant needs a case here.
        switch (size.ordinal()) {
            case 0:
                queueType = "SGCO";
                break;

            case 1:
                queueType = "GCO";
                break;

            case 2:
                queueType = "LGCO";
                break;

            case 3:
                queueType = "SSI";
                break;

            case 4:
                queueType = "SI";
                break;

            case 5:
                queueType = "E";
                break;

            default:
                throw new IllegalStateHandler(0);
        }
        this.queueType = queueType;
        Log.println(3, TaskUtils.tagOf(this.logTag), "[" + size + "] Directory: " + this.directory);
        this.dir = new File(this.directory);
        this.clearSection = "STQ clear [" + this.queueType + "]";
        this.cloneSection = "STQ clone [" + this.queueType + "]";
        this.decodeSection = "STQ decode [" + this.queueType + "]";
        this.encodeSection = "STQ encode [" + this.queueType + "]";
        this.getSection = "STQ get [" + this.queueType + "]";
        this.promoteSection = "STQ promote [" + this.queueType + "]";
        this.putSection = "STQ put [" + this.queueType + "]";
        this.writeSection = "STQ write file [" + this.queueType + "]";

        // Register a name for the executor of this queue
        String executorName = "stq.".concat(this.queueType.toLowerCase(Locale.ROOT));
        OwnerTrackingLock lock = ExecutorInfo.LOCK;
        if (lock != null) {
            lock.lock();
        } else if (!lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                lock.lock();
            } finally {
                Trace.endSection();
            }
        }
        ExecutorInfo executorInfo;
        try {
            // The registry is a shared HashMap keyed by executor, so the lookup and insert are
            // done while the lock is held; an existing entry for this executor is reused rather
            // than replaced.
            HashMap infos = ExecutorInfo.INSTANCES;
            executorInfo = (ExecutorInfo) infos.get(this.executor);
            if (executorInfo == null) {
                executorInfo = new ExecutorInfo();
                infos.put(this.executor, executorInfo);
            }
        } finally {
            lock.unlock();
        }
        executorInfo.name = executorName.length() > 0 ? executorName : null;
        // The lowest priority lets thumbnail loads that are queued later on the same executor run
        // ahead of this task.
        TaskUtils.call(Unit.class, this.executor, TaskPriority.LOWEST, CancellationToken.EMPTY,
                new MediaTask(this, maxBytes, size, 3));
    }

    /**
     * Walks the tree depth first and deletes each regular file, but leaves the directories
     * themselves in place. A file that cannot be deleted is only logged and the walk goes on; any
     * throwable ends the walk of that directory and is logged.
     */
    public static final void clearFiles(ThumbnailDiskCache cache, File file) {
        String logTag = cache.logTag;
        Log.println(5, TaskUtils.tagOf(logTag), "clear, start clearing file(s) from " + file.getAbsolutePath());
        try {
            File[] listFiles = file.listFiles();
            for (File file2 : listFiles) {
                if (file2.isDirectory()) {
                    clearFiles(cache, file2);
                } else if (!FileUtils.delete(file2)) {
                    Log.println(6, TaskUtils.tagOf(logTag), "clear, unable to delete file " + file2.getAbsolutePath());
                }
            }
        } catch (Throwable e) {
            Log.e(TaskUtils.tagOf(logTag),
                    "clear, error occurred while clearing file(s) in " + file.getAbsolutePath(), e);
        }
        Log.println(5, TaskUtils.tagOf(logTag), "clear, complete clearing file(s) from " + file.getAbsolutePath());
    }

    /**
     * Turns the media id into a file name by replacing every '/', ':' and ' ' with '-', so "a/b:c
     * d" becomes "a-b-c-d". Different ids such as "a/b" and "a:b" give the same name, so the key
     * stored in the file header is what identifies the media.
     */
    public static String fileNameFor(MediaKey key) {
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(key.mediaId, '/', '-', false), ':', '-', false), ' ', '-', false);
    }

    /**
     * Appends every regular file under dir, recursing into subdirectories. Before each
     * subdirectory it spends at least 60 ms running pending tasks, or sleeping 10 ms when none
     * ran, so other work can proceed while the queue is built. A null listing counts as empty; an
     * error is logged and keeps whatever was already added.
     */
    public static final void collectFiles(ThumbnailDiskCache cache, ThumbnailSize size, File dir, ArrayList files) {
        try {
            String sectionName = "STQ list files [" + cache.queueType + "]";
            Trace.beginSection(sectionName);
            File[] listFiles;
            try {
                listFiles = dir.listFiles();
                if (listFiles == null) {
                    listFiles = new File[0];
                }
            } finally {
                Trace.endSection();
            }
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    do {
                        if (TaskUtils.runPendingTask()) {
                            // An interrupt only ends the wait early; the subdirectory is still
                            // scanned next.
                            if (cache.interrupted) {
                                Log.println(5, TaskUtils.tagOf(cache.logTag),
                                        "[" + size + "] Queue building has been interrupted");
                                break;
                            }
                        } else {
                            Thread.sleep(10L);
                        }
                    } while (SystemClock.elapsedRealtime() - elapsedRealtime < 60L);
                    collectFiles(cache, size, file, files);
                } else {
                    files.add(file);
                }
            }
            if (!cache.interrupted) {
                TaskUtils.runPendingTask();
            }
        } catch (Throwable e) {
            Log.e(TaskUtils.tagOf(cache.logTag),
                    "[" + size + "] Unable to list files in directory: " + cache.directory, e);
        }
    }

    /**
     * Returns a three-way result: null when the version byte isn't 4 or reading fails, FALSE at
     * the first header field that differs, and TRUE only when source, id, data size, last-modified
     * time, orientation and size index all match. The fields are read in the order writeHeader
     * writes them, so the two methods must change together.
     */
    public final Boolean checkKeyMatches(MediaInfoWithSize info, File file, FileInputStream stream) {
        String str2 = this.logTag;
        byte[] bArr = this.readBuffer;
        try {
            if (stream.read() != 4) {
                Log.println(5, TaskUtils.tagOf(str2),
                        "checkThumbnailKeyInFile, unsupported version of file: " + file.getAbsolutePath());
                return null;
            }
            // Skips the four bytes after the version, where writeThumbnailToFile stores the
            // payload offset.
            stream.skip(4L);
            MediaKey mediaKey = info.mediaKey;
            if (!Objects.equals(mediaKey.sourceName, StreamUtils.readString(stream, bArr))) {
                return Boolean.FALSE;
            } else if (!Objects.equals(mediaKey.mediaId, StreamUtils.readString(stream, bArr))) {
                return Boolean.FALSE;
            } else if (info.dataSize != StreamUtils.readLong(stream, bArr, 2)) {
                return Boolean.FALSE;
            } else if (info.lastModified != StreamUtils.readLong(stream, bArr, 2)) {
                return Boolean.FALSE;
            } else if (info.orientation != StreamUtils.readInt(stream, bArr, 2)) {
                return Boolean.FALSE;
            } else if (info.sizeIndex != StreamUtils.readInt(stream, bArr, 2)) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        } catch (Throwable e) {
            Log.e(TaskUtils.tagOf(str2),
                    "checkThumbnailKeyInFile, unable to read key from file: " + file.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Opens the file, runs checkKeyMatches, and closes the stream on every path; a file that can't
     * be opened gives null, the same as an unreadable header.
     */
    public final Boolean checkThumbnailKeyInFile(File file, MediaInfoWithSize info) {
        try (FileInputStream stream = new FileInputStream(file)) {
            return checkKeyMatches(info, file, stream);
        } catch (Throwable e) {
            Log.e(TaskUtils.tagOf(this.logTag),
                    "checkThumbnailKeyInFile, unable to read key from file: " + file.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Compares only the source name and media id, so it returns TRUE for a file of the same media
     * even when its size, date, orientation or size index differ. It returns null and FALSE in the
     * same cases as checkKeyMatches.
     */
    public final Boolean checkMediaKeyInFile(File file, MediaKey key) {
        try (FileInputStream stream = new FileInputStream(file)) {
            if (stream.read() != 4) {
                Log.println(5, TaskUtils.tagOf(this.logTag),
                        "checkThumbnailKeyInFile, unsupported version of file: " + file.getAbsolutePath());
                return null;
            }
            stream.skip(4L);
            if (!Objects.equals(key.sourceName, StreamUtils.readString(stream, this.readBuffer))) {
                return Boolean.FALSE;
            } else if (!Objects.equals(key.mediaId, StreamUtils.readString(stream, this.readBuffer))) {
                return Boolean.FALSE;
            } else {
                return Boolean.TRUE;
            }
        } catch (Throwable e) {
            Log.e(TaskUtils.tagOf(this.logTag),
                    "checkThumbnailKeyInFile, unable to read key from file: " + file.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Returns the file at pathFor(info), creating the missing parent directories and an empty file
     * when none exists; an existing file is returned unchanged. Returns null when a directory or
     * the file can't be created, including when createNewFile reports that the file already exists
     * by then.
     */
    public final File createCachedFile(MediaInfoWithSize info) {
        MediaKey key = info.mediaKey;
        try {
            File file = new File(pathFor(info));
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (!parent.exists() && !parent.mkdirs()) {
                    Log.println(6, TaskUtils.tagOf(this.logTag),
                            "createCachedThumbnailFileOrNull, unable to create directory of cached file for media "
                                    + key + ", directory: " + parent.getAbsolutePath());
                    return null;
                }
                if (!file.createNewFile()) {
                    Log.println(6, TaskUtils.tagOf(this.logTag),
                            "createCachedThumbnailFileOrNull, unable to create cached file for media " + key
                                    + ", file: " + file.getAbsolutePath());
                    return null;
                }
            }
            return file;
        } catch (Throwable e) {
            Log.e(TaskUtils.tagOf(this.logTag),
                    "createCachedThumbnailFileOrNull, unable to generate cached file for media " + key + ", size: "
                            + this.size, e);
            return null;
        }
    }

    /**
     * Spreads one source's files over numbered subdirectories by taking the id's hash modulo 127.
     * For example, a hashCode of -300 gives abs 300, and 300 % 127 = 46, so the file goes under
     * directory + "/" + sourceName + "/46".
     */
    public final String directoryFor(MediaKey key) {
        String sourceName = key.sourceName;
        int hash = Math.abs(key.mediaId.hashCode()) % 127;
        return this.directory + "/" + sourceName + "/" + hash;
    }

    /**
     * Adds the size index to the name, so each size index of one media gets its own file in the
     * same bucket directory.
     */
    public final String pathFor(MediaInfoWithSize info) {
        MediaKey key = info.mediaKey;
        return directoryFor(key) + "/" + fileNameFor(key) + "-" + info.sizeIndex;
    }

    /**
     * Bit 1 of flags selects HIGH priority and is checked first, so flags 3 also gives HIGH. Bit 2
     * alone gives LOW, and anything else gives DEFAULT.
     */
    public final Task loadAsync(MediaInfoWithSize info, CancellationToken cancellationToken, long flags) {
        if (this.maxBytes <= 0L) {
            return new Task(MultiBitmapThumbnail.class, null, TaskState.SUCCEEDED, null, null);
        }
        TaskPriority priority = (1L & flags) != 0L ? TaskPriority.HIGH
                : (2L & flags) != 0L ? TaskPriority.LOW : TaskPriority.DEFAULT;
        return TaskUtils.call(MultiBitmapThumbnail.class, this.executor, priority, cancellationToken,
                new MediaTask3(this, cancellationToken, info, flags));
    }

    /**
     * Stamps the file with the next timestamp and moves its entry to the head of the list. If the
     * stamp throws, the entry is unlinked and its file deleted, and false tells the caller the
     * entry is gone. The stamp is applied even when the entry is already the head.
     */
    public final boolean promote(MediaKey key, FileSnapshot entry) {
        try {
            entry.file.setLastModified(this.nextTimestamp++);
        } catch (Throwable e) {
            unlink(entry);
            FileUtils.delete(entry.file);
            Log.println(5, TaskUtils.tagOf(this.logTag),
                    "promote, remove inaccessible file of thumbnail of media " + key + ", data size: "
                            + NameGenerator.formatSize(this.totalBytes) + "/" + this.sizeText);
            return false;
        }
        if (this.lruHead == entry) {
            return true;
        }
        // Splices the entry out by joining its neighbours, before it is linked in front of the old
        // head.
        FileSnapshot fileSnapshot = entry.previous;
        if (fileSnapshot != null) {
            fileSnapshot.next = entry.next;
        }
        FileSnapshot fileSnapshot2 = entry.next;
        if (fileSnapshot2 != null) {
            fileSnapshot2.previous = entry.previous;
        }
        FileSnapshot fileSnapshot3 = this.lruHead;
        if (fileSnapshot3 != null) {
            fileSnapshot3.previous = entry;
            entry.next = this.lruHead;
        } else {
            entry.next = null;
        }
        // The tail is moved back only when the promoted entry was the tail, so the list stays
        // consistent whether the entry was in the middle or at the tail.
        if (this.lruTail == entry) {
            this.lruTail = entry.previous;
        }
        entry.previous = null;
        this.lruHead = entry;
        return true;
    }

    /**
     * Seeks past the version byte, reads the payload offset and jumps there, then reads the frame
     * count followed by each frame's length, gainmap flag, timestamp and bytes. A count of zero or
     * less throws and the method returns null. A frame that fails to decode is logged and left
     * out, so the result can hold fewer frames than the file, or none.
     */
    public final MultiBitmapThumbnail readThumbnailFromFileOrnNull(MediaInfoWithSize info, File file, FileInputStream stream) {
        String str = this.logTag;
        byte[] bArr = this.readBuffer;
        try {
            stream.getChannel().position(1L);
            stream.getChannel().position(StreamUtils.readInt(stream, bArr, 2));
            int frameCount = StreamUtils.readInt(stream, bArr, 2);
            if (frameCount <= 0) {
                throw new RuntimeException("Invalid thumbnail frame count: " + frameCount + ".");
            }
            ArrayList frames = new ArrayList();
            for (int i = 0; i < frameCount; i++) {
                int frameSize = StreamUtils.readInt(stream, bArr, 2);
                if (frameSize <= 0) {
                    stream.skip(8L);
                    continue;
                }
                boolean uhdr = stream.read() != 0;
                // Negative timestamps read from the file are clamped to zero.
                long timestamp = Math.max(0L, StreamUtils.readLong(stream, bArr, 2));
                Bitmap bitmap;
                Trace.beginSection(this.decodeSection);
                try {
                    // Start of this frame's encoded bytes, handed to the decoder as the region to
                    // read together with frameSize.
                    long offset = stream.getChannel().position();
                    try {
                        try {
                            // The decoder reads the frame through its own descriptor at the given offset
                            stream.getChannel().position(0L);
                            try (ParcelFileDescriptor fd = ParcelFileDescriptor.dup(stream.getFD())) {
                                bitmap = BitmapDecoder.decode(
                                        new OpenFileDescriptorSupplier(fd, offset, frameSize, stream), null,
                                        CancellationToken.EMPTY, 1L, null);
                            }
                        } catch (Throwable decodeError) {
                            Log.e(TaskUtils.tagOf(str),
                                    "readThumbnailFromFileOrnNull, decode failed from file: " + file.getAbsolutePath(),
                                    decodeError);
                            bitmap = null;
                        }
                    } finally {
                        // Always seeks past the frame, even when decoding failed or the decoder
                        // moved the shared file position, so the next frame's length is read from
                        // the right place.
                        stream.getChannel().position(offset + frameSize);
                    }
                } finally {
                    Trace.endSection();
                }
                if (bitmap != null) {
                    frames.add(new SizedBitmap(info.size, bitmap, uhdr, timestamp));
                }
            }
            return new MultiBitmapThumbnail(info, frames, ThumbnailSource.STORAGE_CACHE);
        } catch (Throwable th) {
            Log.e(TaskUtils.tagOf(str),
                    "readThumbnailFromFileOrnNull, unable to read from file: " + file.getAbsolutePath(), th);
            return null;
        }
    }

    /**
     * Removes the entry from the byte total, the path map and the list, and clears its links; the
     * file on disk is left alone. The entry must currently be in the list, or totalBytes will
     * drift.
     */
    public final void unlink(FileSnapshot entry) {
        this.totalBytes -= entry.length;
        this.entriesByPath.remove(entry.file.getAbsolutePath());
        if (this.lruHead == entry) {
            this.lruHead = entry.next;
        }
        if (Objects.equals(this.lruTail, entry)) {
            this.lruTail = entry.previous;
        }
        FileSnapshot fileSnapshot = entry.previous;
        if (fileSnapshot != null) {
            fileSnapshot.next = entry.next;
        }
        FileSnapshot fileSnapshot2 = entry.next;
        if (fileSnapshot2 != null) {
            fileSnapshot2.previous = entry.previous;
        }
        entry.previous = null;
        entry.next = null;
    }

    /**
     * Writes the key and attributes in the order checkKeyMatches reads them back.
     */
    public final void writeHeader(FileOutputStream stream, MediaInfoWithSize info) throws IOException {
        MediaKey key = info.mediaKey;
        byte[] bArr = this.writeBuffer;
        StreamWriter.writeString(stream, key.sourceName, bArr);
        StreamWriter.writeString(stream, key.mediaId, bArr);
        StreamWriter.writeLong(stream, info.dataSize, bArr);
        StreamWriter.writeLong(stream, info.lastModified, bArr);
        StreamWriter.writeInt(stream, info.orientation, bArr, 4);
        StreamWriter.writeInt(stream, info.sizeIndex, bArr, 4);
    }

    /**
     * Writes the whole file in one pass and then seeks back to fill in the payload offset, which
     * is known only once the header has been written. On any failure it deletes the partial file
     * so no later read finds a header without a valid offset, and returns false.
     */
    public final boolean writeThumbnailToFile(File file, MediaInfoWithSize info, byte[] buffer, int length) {
        byte[] buff = this.writeBuffer;
        try {
            Trace.beginSection(this.writeSection);
            try {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    // Version byte, then a placeholder for the data offset that is filled in after the header
                    fileOutputStream.write(4);
                    // Position of the placeholder, which is 1 right after the version byte; the
                    // offset is written back here at the end.
                    long j = fileOutputStream.getChannel().position();
                    StreamWriter.writeInt(fileOutputStream, 0, buff, 4);
                    writeHeader(fileOutputStream, info);
                    int position = (int) fileOutputStream.getChannel().position();
                    fileOutputStream.write(buffer, 0, length);
                    fileOutputStream.getChannel().position(j);
                    StreamWriter.writeInt(fileOutputStream, position, buff, 4);
                }
            } finally {
                Trace.endSection();
            }
            return true;
        } catch (Throwable th3) {
            MediaKey key = info.mediaKey;
            Log.e(TaskUtils.tagOf(this.logTag),
                    "writeThumbnailToFile, failed to write thumbnail of " + key + " to file, size: " + this.size, th3);
            try {
                if (!file.delete()) {
                    Log.println(6, TaskUtils.tagOf(this.logTag),
                            "writeThumbnailToFile, failed to delete file of " + key + ", size: " + this.size);
                }
            } catch (Throwable deleteError) {
                Log.e(TaskUtils.tagOf(this.logTag),
                        "writeThumbnailToFile, failed to delete file of " + key + ", size: " + this.size, deleteError);
            }
            return false;
        }
    }

    /**
     * Returns true at once when the file already holds a thumbnail whose full key matches, with no
     * encoding. Otherwise it packs the frame count and each frame's length, gainmap flag,
     * timestamp and bytes into packBuffer, then writes the file through writeThumbnailToFile. The
     * encode buffers are shared fields, so two calls must not run at the same time.
     */
    public final boolean writeThumbnails(File file, MultiBitmapThumbnail thumbnail) {
        byte[] bArr = this.writeBuffer;
        MediaInfoWithSize info = thumbnail.source;
        try {
            if (Objects.equals(checkThumbnailKeyInFile(file, info), Boolean.TRUE)) {
                return true;
            }
            Trace.beginSection(this.encodeSection);
            int length;
            byte[] output;
            try {
                ByteArrayCopyStream stream = this.packBuffer;
                List frames = thumbnail.bitmaps;
                StreamWriter.writeInt(stream, frames.size(), bArr, 4);
                int frameCount = frames.size();
                for (int frame = 0; frame < frameCount; frame++) {
                    SizedBitmap sizedBitmap = (SizedBitmap) frames.get(frame);
                    ByteArrayCopyStream byteArrayCopyStream = this.bitmapBuffer;
                    Trace.beginSection("STQ encode [" + frame + "]");
                    try {
                        Bitmap bitmap = sizedBitmap.primary;
                        // Bitmaps with a gainmap are encoded as JPEG at quality 100; all others as
                        // lossy WebP at quality 80. A false return from compress aborts the whole
                        // write.
                        if (bitmap.hasGainmap()
                                ? !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayCopyStream)
                                : !bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 80, byteArrayCopyStream)) {
                            throw new RuntimeException("Failed to encode thumbnail");
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // Grows the buffer to twice the frame size when it is missing or too small.
                    // For example, a 300,000-byte frame with a 256,000-byte buffer gets a new
                    // 600,000-byte buffer, so slightly larger frames after it don't force another
                    // allocation.
                    if (this.encodeBuffer != null) {
                        if (byteArrayCopyStream.size() > this.encodeBuffer.length) {
                            this.encodeBuffer = new byte[byteArrayCopyStream.size() << 1];
                        }
                    } else {
                        this.encodeBuffer = new byte[byteArrayCopyStream.size() << 1];
                    }
                    int frameLength = byteArrayCopyStream.copyTo(this.encodeBuffer);
                    byteArrayCopyStream.reset();
                    byte[] buf = this.encodeBuffer;
                    StreamWriter.writeInt(stream, frameLength, bArr, 4);
                    // The stored flag comes from keepGainmap, not from whether the bitmap has a
                    // gainmap; the reader passes this flag back as the uhdr argument to
                    // SizedBitmap.
                    if (sizedBitmap.keepGainmap) {
                        stream.write(1);
                    } else {
                        stream.write(0);
                    }
                    StreamWriter.writeLong(stream, sizedBitmap.timestamp, bArr);
                    stream.write(buf, 0, frameLength);
                }
                if (this.outputBuffer != null) {
                    if (stream.size() > this.outputBuffer.length) {
                        this.outputBuffer = new byte[stream.size() << 1];
                    }
                } else {
                    this.outputBuffer = new byte[stream.size() << 1];
                }
                length = stream.copyTo(this.outputBuffer);
                stream.reset();
                output = this.outputBuffer;
            } finally {
                // Reset here as well, so a failed encode doesn't leave partial bytes that the next
                // call would write ahead of its own.
                this.bitmapBuffer.reset();
                this.packBuffer.reset();
                Trace.endSection();
            }
            return writeThumbnailToFile(file, info, output, length);
        } catch (Throwable var13) {
            MediaKey key = info.mediaKey;
            Log.e(TaskUtils.tagOf(this.logTag),
                    "writeThumbnailToFile, failed to write thumbnail of " + key + " to file, size: " + this.size, var13);
            try {
                if (!file.delete()) {
                    Log.println(6, TaskUtils.tagOf(this.logTag),
                            "writeThumbnailToFile, failed to delete file of " + key + ", size: " + this.size);
                }
            } catch (Throwable deleteError) {
                Log.e(TaskUtils.tagOf(this.logTag),
                        "writeThumbnailToFile, failed to delete file of " + key + ", size: " + this.size, deleteError);
            }
            return false;
        }
    }
}
