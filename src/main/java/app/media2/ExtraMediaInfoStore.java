/*
 * Keeps extra JSON information for each media item of one media source in two places: an in-memory
 * map, and one file per media ID under an app-private directory named after the source's label.
 * put encodes the JSON on a single line, writes the media ID followed by that JSON, and then
 * caches a copy. getOrNull serves a copy from the map, or reads the file, checks the stored ID and
 * parses the JSON. getFile maps an ID to its path through a shared StringBuilder guarded by
 * fileLock. removeAll walks the directory tree and deletes the files a predicate selects by their
 * stored ID, dropping their map entries; the read and write byte buffers are reused across calls
 * and grown for later calls when a string outgrows them.
 */
package app.media2;

import android.os.Trace;
import android.util.Log;

import app.util.StringFormatter;

import app.protobuf.Preconditions;

import com.taltato.gallery.media.AbstractMediaSource;
import com.taltato.gallery.media.MediaSource;

import app.core.BaseComponent;

import app.gallery.filter.TaskContinuation;


import app.util.MathUtil;
import app.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.util.StreamWriter;

import app.protobuf.FileUtils;

import app.task.OwnerTrackingLock;

import kotlin.text.StringsKt;

import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class ExtraMediaInfoStore {
    /**
     * Worst-case UTF-8 bytes per char, rounded up. The UTF-8 encoder reports 3.0, so this is 3.
     * getOrNull multiplies a JSON string's length by it to decide whether the read buffer must
     * grow.
     */
    public static final int MAX_BYTES_PER_CHAR = MathUtil.roundToInt((float) Math.ceil(StandardCharsets.UTF_8.newEncoder().maxBytesPerChar()));
    /**
     * Read buffer shared by getOrNull and removeAllIn. It is allocated at 1 MiB on first use, and
     * only getOrNull grows it.
     */
    public byte[] buffer;
    /**
     * Cache keyed by media ID. getOrNull accepts a JSONObject or a String value and reads the file
     * for anything else.
     */
    public final HashMap<String, Object> entries;
    public final OwnerTrackingLock fileLock;
    public final StringBuilder pathBuilder;
    public final File rootDir;
    /**
     * Length of the root's absolute path plus one for the trailing '/'. This is the point
     * pathBuilder is cut back to after each lookup.
     */
    public final int rootPathLength;
    /**
     * Scratch buffer for StreamWriter.writeString. It starts at 1 MiB and is doubled when a
     * written string reports more bytes than it holds.
     */
    public byte[] writeBuffer;

    public ExtraMediaInfoStore(MediaSource mediaSource) {
        Preconditions.checkParameter(mediaSource, "source");
        this.entries = new HashMap<>();
        // getDir with mode 0 (private) gives the app directory for "extra_media_info", and each
        // source gets its own sub-directory named by its label.
        File file = new File(((BaseComponent) mediaSource).requireApplication().getDir("extra_media_info", 0), ((AbstractMediaSource) mediaSource).label);
        this.rootDir = file;
        int length = file.getAbsolutePath().length() + 1;
        this.rootPathLength = length;
        // Holds the root path and '/' for the whole life of the store; getFile appends a relative
        // part and then deletes it again. The extra 256 chars of capacity leave room for that
        // part.
        this.pathBuilder = new StringBuilder(length + 256).append(this.rootDir.getAbsolutePath()).append('/');
        this.fileLock = new OwnerTrackingLock(false);
        this.writeBuffer = new byte[1048576];
    }

    /**
     * Builds rootDir/<hash % 509>/<mediaId with '/' replaced by '_'>. Java's remainder keeps the
     * sign, so a hash of -1030 gives directory -12. Two IDs that differ only in '/' versus '_'
     * share one file, which is why reads check the stored ID.
     */
    public final File getFile(String mediaId) {
        String fileName = StringsKt.replace(mediaId, '/', '_', false);
        int hashCode = mediaId.hashCode();
        OwnerTrackingLock mutex = this.fileLock;
        if (mutex != null) {
            mutex.lock();
        } else if (!mutex.tryLock(100L, TimeUnit.MILLISECONDS)) {
            Trace.beginSection("acquire lock");
            try {
                mutex.lock();
            } finally {
                Trace.endSection();
            }
        }
        try {
            // Files are spread over 509 sub-directories by the hash of the media ID
            StringBuilder append = this.pathBuilder.append(hashCode % 509).append('/').append(fileName);
            String abstractPage = append.toString();
            // Cuts the builder back to the root prefix so the next call starts from it. This has
            // to happen before the lock is released, because the builder is shared between
            // callers.
            this.pathBuilder.delete(this.rootPathLength, append.length());
            return new File(abstractPage);
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Returns a copy of the cached or stored JSON for mediaId, or null when there is no file or
     * reading fails. A copy is returned so callers cannot change the cached object.
     */
    public final JSONObject getOrNull(String mediaId) {
        Preconditions.checkParameter(mediaId, "mediaId");
        File file = null;
        try {
            Object cached = this.entries.get(mediaId);
            String json = null;
            if (cached != null) {
                if (cached instanceof JSONObject) {
                    return MediaInfoHelper.copyJsonObject((JSONObject) cached);
                }
                // A cached String is parsed without touching the disk.
                json = cached instanceof String ? (String) cached : null;
            }
            if (json == null) {
                Trace.beginSection("EMIS read");
                try {
                    file = getFile(mediaId);
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        byte[] readBuffer = this.buffer;
                        if (readBuffer == null) {
                            readBuffer = new byte[1048576];
                            this.buffer = readBuffer;
                        }
                        // The file starts with the media ID it was written for. A different ID
                        // means another ID mapped to the same file name, and the exception sends
                        // the read to the error path, which deletes the file.
                        if (StreamUtils.readString(fileInputStream, readBuffer).equals(mediaId)) {
                            json = StreamUtils.readString(fileInputStream, readBuffer);
                            // Grows the buffer for later reads when the JSON could exceed it in
                            // UTF-8. For example, 400,000 chars × 3 = 1,200,000 bytes, which is
                            // more than 1,048,576, so the new size is max(1,200,000, 2,097,152) =
                            // 2,097,152.
                            int length = json.length() * MAX_BYTES_PER_CHAR;
                            if (length > readBuffer.length) {
                                this.buffer = new byte[Math.max(length, readBuffer.length << 1)];
                            }
                        } else {
                            throw new RuntimeException("Inconsistent media ID in the file.");
                        }
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } catch (Throwable rethrown) {
                            // Closes the stream before the failure propagates to the outer
                            // handler.
                            Preconditions.closeFinally(fileInputStream, e);
                            throw rethrown;
                        }
                    }
                    fileInputStream.close();
                } finally {
                    Trace.endSection();
                }
            }
            Trace.beginSection("EMIS parse JSON");
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(json);
            } finally {
                Trace.endSection();
            }
            // The parsed object replaces any String form in the cache, so later reads skip
            // parsing.
            this.entries.put(mediaId, jsonObject);
            return MediaInfoHelper.copyJsonObject(jsonObject);
        } catch (FileNotFoundException e) {
            return null;
        } catch (Throwable e) {
            if (file != null) {
                String tagPrefix = LogConfig.tagPrefix;
                String tag = TaskUtils.galleryTag("ExtraMediaInfoStore");
                String format = StringFormatter.concat("getOrNull, error occurred while reading extra information of media ", mediaId, " from file: ", file.getAbsolutePath());
                if (format == null || (format = format.toString()) == null) {
                    format = "null";
                }
                Log.println(6, tag, format);
                // A file that cannot be read or parsed is deleted, so later reads don't fail the
                // same way and the next put starts fresh.
                FileUtils.delete(file);
            } else {
                // file is still null only when the failure happened before getFile returned, so
                // there is no path to log or delete.
                String tagPrefix = LogConfig.tagPrefix;
                String tag = TaskUtils.galleryTag("ExtraMediaInfoStore");
                Log.println(6, tag, "getOrNull, error occurred while reading extra information of media ".concat(mediaId));
            }
        }
        return null;
    }

    /**
     * Writes the media ID and then the compact JSON to the media's file, creating parent
     * directories and the file when needed, and caches a copy. Failures are logged rather than
     * thrown; when the directory or file cannot be created it returns early and leaves the cache
     * as it was.
     */
    public final void put(String mediaId, JSONObject extraMediaInfo) {
        Preconditions.checkParameter(mediaId, "mediaId");
        Preconditions.checkParameter(extraMediaInfo, "extraMediaInfo");
        File file = getFile(mediaId);
        try {
            if (!file.exists()) {
                File parentFile = file.getParentFile();
                // Stops without writing when the hash directory is missing and cannot be made.
                if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                    String tagPrefix = LogConfig.tagPrefix;
                    String tag = TaskUtils.galleryTag("ExtraMediaInfoStore");
                    String msg = "put, failed to create directory for extra information of media " + mediaId + ": " + parentFile.getAbsolutePath();
                    Log.println(6, tag, msg);
                    return;
                } else if (!file.createNewFile()) {
                    String tagPrefix = LogConfig.tagPrefix;
                    String tag = TaskUtils.galleryTag("ExtraMediaInfoStore");
                    String format = "put, failed to create file for extra information of media " + mediaId + ": " + file.getAbsolutePath();
                    Log.println(6, tag, format);
                    return;
                }
            }
            Trace.beginSection("EMIS encode JSON");
            String resultJson;
            try {
                // Compact JSON on a single line
                StringBuilder jsonString = new StringBuilder(extraMediaInfo.toString(0));
                // Walks backward so that deleting a character does not shift the positions still
                // to be checked. Newlines inside string values are escaped in JSON text, so only
                // layout newlines are removed.
                for (int position = jsonString.length() - 1; -1 < position; position--) {
                    if (jsonString.charAt(position) == '\n') {
                        jsonString.deleteCharAt(position);
                    }
                }
                resultJson = jsonString.toString();
            } finally {
                Trace.endSection();
            }
            Preconditions.checkExpression(resultJson, "section(...)");
            Trace.beginSection("EMIS write");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // Only the reported byte length is checked. When it exceeds the buffer, the
                    // buffer is doubled for the next write, for example from 1,048,576 to
                    // 2,097,152.
                    int idLength = StreamWriter.writeString(fileOutputStream, mediaId, writeBuffer);
                    byte[] idBuffer = writeBuffer;
                    if (idLength > idBuffer.length) {
                        writeBuffer = new byte[idBuffer.length << 1];
                    }
                    int jsonLength = StreamWriter.writeString(fileOutputStream, resultJson, writeBuffer);
                    byte[] jsonBuffer = writeBuffer;
                    if (jsonLength > jsonBuffer.length) {
                        writeBuffer = new byte[jsonBuffer.length << 1];
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } catch (Throwable rethrown) {
                        Preconditions.closeFinally(fileOutputStream, e);
                        throw rethrown;
                    }
                }
                fileOutputStream.close();
            } finally {
                Trace.endSection();
            }
            // A copy is cached so that later changes the caller makes to extraMediaInfo do not
            // reach the cache.
            this.entries.put(mediaId, MediaInfoHelper.copyJsonObject(extraMediaInfo));
        } catch (Throwable e) {
            String tagPrefix = LogConfig.tagPrefix;
            String tag = TaskUtils.galleryTag("ExtraMediaInfoStore");
            String msg = StringFormatter.concat("put, error occurred while writing extra information of media ", mediaId, " to file: ", file.getAbsolutePath());
            if (msg == null || (msg = msg.toString()) == null) {
                msg = "null";
            }
            Log.e(tag, msg, e);
            // The file is deleted so a partly written file is not read back later.
            FileUtils.delete(file);
        }
    }

    /**
     * Recursively scans a directory, reading the leading media ID of each file and deleting the
     * file when shouldRemove returns true; it returns the number of files deleted. Directories
     * themselves are kept. When the listing fails, the error is logged and the count so far is
     * returned.
     */
    public final int removeAllIn(File file, TaskContinuation shouldRemove) {
        byte[] readBuffer;
        int index = 0;
        int removed = 0;
        try {
            readBuffer = this.buffer;
            if (readBuffer == null) {
                readBuffer = new byte[1048576];
                this.buffer = readBuffer;
            }
            File[] listFiles = file.listFiles();
            // listFiles gives null when the path is not a readable directory; that case ends in
            // the outer handler.
            Preconditions.checkNotNull(listFiles);
            int length = listFiles.length;
            while (index < length) {
                File child = listFiles[index];
                if (child.isDirectory()) {
                    removed += removeAllIn(child, shouldRemove);
                } else {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(child);
                        String mediaId;
                        try {
                            // Only the leading ID is read; the JSON after it is never touched.
                            mediaId = StreamUtils.readString(fileInputStream, readBuffer);
                        } catch (Throwable e) {
                            try {
                                throw e;
                            } catch (Throwable rethrown) {
                                Preconditions.closeFinally(fileInputStream, e);
                                throw rethrown;
                            }
                        }
                        fileInputStream.close();
                        if ((Boolean) shouldRemove.invoke(mediaId) && FileUtils.delete(child)) {
                            // The cache entry is dropped only once the file is really gone, which
                            // keeps the map in step with the disk.
                            this.entries.remove(mediaId);
                            removed++;
                        }
                    } catch (Throwable e) {
                        String tagPrefix = LogConfig.tagPrefix;
                        String tag = TaskUtils.galleryTag("ExtraMediaInfoStore");
                        String msg = "removeAll, error occurred while checking file " + child.getAbsolutePath();
                        Log.e(tag, msg, e);
                        // Unreadable files are removed as well
                        if (FileUtils.delete(child)) {
                            removed++;
                        }
                    }
                }
                index++;
            }
            return removed;
        } catch (Throwable e) {
            String tagPrefix = LogConfig.tagPrefix;
            String tag = TaskUtils.galleryTag("ExtraMediaInfoStore");
            String msg = StringFormatter.concat("removeAll, error occurred while removing files in ", file.getAbsolutePath());
            if (msg == null || (msg = msg.toString()) == null) {
                msg = "null";
            }
            Log.e(tag, msg, e);
            return removed;
        }
    }

    /**
     * Applies shouldRemove to every stored file of this source; the count of deleted files is
     * discarded.
     */
    public final void removeAll(TaskContinuation shouldRemove) {
        removeAllIn(this.rootDir, shouldRemove);
    }
}
