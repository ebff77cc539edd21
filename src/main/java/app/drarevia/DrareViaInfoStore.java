/*
 * writeInfo serialises the media fields to JSON, encrypts them with DataCrypto's AES key,
 * Base64-encodes the result and writes the text under the write lock. readInfo reads the text
 * under the read lock and then reverses those steps outside it, copying the fields into a
 * MediaRecord. When the file cannot be accessed directly, readInfo and delete get a content URI by
 * scanning the file with MediaScannerConnection, and they share that URI through uriCache.
 * readInfo and writeInfo report failure by returning false, while delete throws.
 */
package app.drarevia;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.media2.BaseMediaInfo;
import app.media2.MediaItemDetails;
import app.media2.MediaRecord;
import app.media2.MediaScanCompletionListener;
import app.media2.ProviderOperation;
import app.media2.VideoItemDetails;
import app.protobuf.FileUtils;
import app.event.AppPrefs;
import app.util.AppInstanceHelper;
import app.util.CipherProvider;
import app.util.StreamUtils;
import app.util.StreamWriter;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.DataCrypto;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * The information store of hidden media: each hidden item's record is kept encrypted, as
 * uuid.enc, in a public directory named by the media source ("DrareViaInfoStore" in the log).
 * The code is the hidden-store kind (4) of EmojiCompatState, a holder that also carries copies of
 * library classes and stays out of the build; the fields keep that holder's names.
 */
public final class DrareViaInfoStore {

    /**
     * The constructor always sets 4, and nothing else in this class reads it.
     */
    public final int kind;
    /**
     * The fields are typed Object and cast where used: source is the media source, directory a
     * File, uriCache a ConcurrentHashMap from uuid to Uri, and lock a ReentrantReadWriteLock.
     */
    public Object source;
    public Object directory;
    /**
     * readInfo fills this map after a scan. delete reads it to skip a scan and removes the entry
     * once the item is gone.
     */
    public Object uriCache;
    /**
     * readInfo shares the read lock and writeInfo takes the write lock; delete takes neither.
     */
    public Object lock;

    public DrareViaInfoStore(MediaStoreMediaSource source) {
        kind = 4;
        this.source = source;
        // The directory is resolved once, from the value held by videoStateHolder at construction,
        // so a later change to that value is not seen by this store.
        directory = Environment.getExternalStoragePublicDirectory((String) source.videoStateHolder.getValue());
        uriCache = new ConcurrentHashMap();
        AppPrefs appPrefs = GalleryApplication.componentSelectedInChooserEvent;
        AppInstanceHelper.getApplication();
        lock = new ReentrantReadWriteLock();
    }

    public final void delete(String uuid) {
        try {
            File file = new File(
                    (File) this.directory,
                    uuid + ".enc"
            );
            // A missing file is only logged; nothing else happens.
            if (file.exists()) {
                // A writable file is deleted directly. Otherwise the item is deleted through the
                // media source by its content URI.
                if (file.canWrite()) {
                    FileUtils.deleteFile(file);
                } else {
                    String tag = LogConfig.TAG;
                    String gallery = TaskUtils.galleryTag("DrareViaInfoStore");
                    String input = "delete, cannot access media " + uuid;
                    if (input == null || (input = input.toString()) == null) {
                        input = "null";
                    }
                    Log.println(5, gallery, input);
                    ConcurrentHashMap uriMap = (ConcurrentHashMap) this.uriCache;
                    Uri uri = (Uri) uriMap.get(uuid);
                    final MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.source;
                    // Without a cached URI, the file is scanned, and get() blocks the calling
                    // thread until the future handed to the listener completes.
                    if (uri == null) {
                        String gallery2 = TaskUtils.galleryTag("DrareViaInfoStore");
                        String input2 = "delete, cannot find uri from media " + uuid;
                        if (input2 == null || (input2 = input2.toString()) == null) {
                            input2 = "null";
                        }
                        Log.println(5, gallery2, input2);
                        final CompletableFuture completableFuture = new CompletableFuture();
                        MediaScanCompletionListener onScanCompletedListener = new MediaScanCompletionListener(completableFuture, 0);
                        MediaScannerConnection.scanFile(mediaStoreMediaSource.requireApplication(), new String[]{file.getAbsolutePath()}, null, onScanCompletedListener);
                        uri = (Uri) completableFuture.get();
                    }
                    if (LogConfig.debugEnabled) {
                        String gallery3 = TaskUtils.galleryTag("DrareViaInfoStore");
                        String input3 = "delete, access media " + uuid + " with uri: " + uri;
                        if (input3 == null || (input3 = input3.toString()) == null) {
                            input3 = "null";
                        }
                        Log.println(2, gallery3, input3);
                    }
                    mediaStoreMediaSource.queryWithUri(new ProviderOperation(uri, 1));
                    // The cached URI is dropped once the item is deleted.
                    uriMap.remove(uuid);
                }
            } else {
                String tag2 = LogConfig.TAG;
                String gallery4 = TaskUtils.galleryTag("DrareViaInfoStore");
                String input4 = "delete, cannot find media " + uuid;
                if (input4 == null || (input4 = input4.toString()) == null) {
                    input4 = "null";
                }
                Log.println(5, gallery4, input4);
            }
        }
        catch (Throwable throwable) {
            // Every failure, including the checked exceptions of get(), reaches the caller
            // unchanged and undeclared. This differs from readInfo and writeInfo, which log and
            // return false.
            throw sneakyThrow(throwable);
        }
    }

    public final boolean readInfo(String uuid, MediaRecord mediaRecord) {
        BaseComponent mediaSource = (MediaStoreMediaSource) this.source;
        File file = new File((File) this.directory, uuid + ".enc");
        // A missing file returns false before the lock is taken or the record is touched.
        if (!file.exists()) {
            String tag = LogConfig.TAG;
            String gallery = TaskUtils.galleryTag("DrareViaInfoStore");
            String text = "read, cannot find media " + uuid;
            if (text == null || (text = text.toString()) == null) {
                text = "null";
            }
            Log.println(5, gallery, text);
            return false;
        }
        try {
            // The read lock covers only fetching the text. Decoding, decryption and parsing run
            // after it is released.
            ReentrantReadWriteLock.ReadLock readLock = ((ReentrantReadWriteLock) this.lock).readLock();
            readLock.lock();
            String content;
            try {
                if (file.canRead()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        content = StreamUtils.readUtf8String(fileInputStream, null);
                    }
                    catch (Throwable throwable) {
                        app.protobuf.Preconditions.h(fileInputStream, throwable);
                        throw throwable;
                    }
                    fileInputStream.close();
                } else {
                    String tag = LogConfig.TAG;
                    String gallery = TaskUtils.galleryTag("DrareViaInfoStore");
                    String cannotAccessText = "read, cannot access media " + uuid;
                    if (cannotAccessText == null || (cannotAccessText = cannotAccessText.toString()) == null) {
                        cannotAccessText = "null";
                    }
                    Log.println(5, gallery, cannotAccessText);
                    // An unreadable file is scanned to get its content URI, which is cached, and
                    // opened as PROXY_FILES_URI plus "/" plus the numeric id from the URI's last
                    // segment. For example, a URI ending in /123 opens PROXY_FILES_URI/123. A null
                    // URI or a non-numeric segment throws and ends in the outer catch.
                    final CompletableFuture completableFuture = new CompletableFuture();
                    MediaScannerConnection.scanFile(mediaSource.requireApplication(), new String[]{file.getAbsolutePath()}, null, new MediaScanCompletionListener(completableFuture, 1));
                    Uri uri = (Uri) completableFuture.get();
                    if (LogConfig.debugEnabled) {
                        String gallery2 = TaskUtils.galleryTag("DrareViaInfoStore");
                        String logDebugText = "read, access media " + uuid + " with uri: " + uri;
                        if (logDebugText == null || (logDebugText = logDebugText.toString()) == null) {
                            logDebugText = "null";
                        }
                        Log.println(2, gallery2, logDebugText);
                    }

                    ((ConcurrentHashMap) this.uriCache).put(uuid, uri);
                    InputStream inputStream = mediaSource.requireApplication().getContentResolver().openInputStream(Uri.parse(MediaStoreMediaSource.PROXY_FILES_URI + "/" + ContentUris.parseId(uri)));
                    // openInputStream can return null, and that path ends below with a log and
                    // false.
                    if (inputStream == null) {
                        content = null;
                    } else {
                        try {
                            content = StreamUtils.readUtf8String(inputStream, null);
                        }
                        catch (Throwable throwable) {
                            app.protobuf.Preconditions.h(inputStream, throwable);
                            throw throwable;
                        }
                    }
                    app.protobuf.Preconditions.h(inputStream, null);
                    if (content == null) {
                        String gallery3 = TaskUtils.galleryTag("DrareViaInfoStore");
                        String cannotOpenText = "read, cannot open media " + uuid;
                        if (cannotOpenText == null || (cannotOpenText = cannotOpenText.toString()) == null) {
                            cannotOpenText = "null";
                        }
                        Log.println(5, gallery3, cannotOpenText);
                        // The read lock is released exactly once on every path: here on this early
                        // return, in the catch when something throws, or after the block.
                        readLock.unlock();
                        return false;
                    }
                }
            }
            catch (Throwable throwable) {
                readLock.unlock();
                throw throwable;
            }
            readLock.unlock();
            String tag = LogConfig.TAG;
            ThreadLocal cipherThreadLocal = DataCrypto.cipherThreadLocal;
            // Mode 2 is Cipher.DECRYPT_MODE. The steps undo writeInfo: Base64 decoding, then
            // decryption, then UTF-8 text, then JSON.
            CipherProvider.getCipher().init(2, DataCrypto.aesKey);
            byte[] encryptedData = Base64.decode(content, 0);
            byte[] decodedData = CipherProvider.getCipher().doFinal(encryptedData);
            Charset charset = kotlin.text.Charsets.UTF_8;
            String decryptedJson = new String(decodedData, charset);
            JSONObject jsonObject = new JSONObject(decryptedJson);
            // Each opt call keeps the record's current value when the key is absent, so a file
            // lacking, for example, "orientation" leaves orientationDegrees unchanged.
            mediaRecord.timestampMs = jsonObject.optLong("added_time", mediaRecord.timestampMs);
            mediaRecord.mediaId = jsonObject.optLong("data_size", mediaRecord.mediaId);
            String displayName = jsonObject.optString("display_name", mediaRecord.title);
            mediaRecord.title = displayName;
            mediaRecord.size = jsonObject.optLong("duration", mediaRecord.size);
            String filePath = jsonObject.optString("file_path", mediaRecord.filePath);
            mediaRecord.filePath = filePath;
            mediaRecord.width = jsonObject.optInt("height", mediaRecord.width);
            mediaRecord.dateTakenMs = jsonObject.optLong("last_modified_time", mediaRecord.dateTakenMs);
            mediaRecord.height = jsonObject.optInt("media_type", mediaRecord.height);
            String mimeType = jsonObject.optString("mine_type", mediaRecord.bucketDisplayName);
            mediaRecord.bucketDisplayName = mimeType;
            mediaRecord.orientationDegrees = jsonObject.optInt("orientation", mediaRecord.orientationDegrees);
            // relative_path is assigned only when the key exists; otherwise sourcePath keeps its
            // value.
            if (jsonObject.has("relative_path")) {
                mediaRecord.sourcePath = jsonObject.getString("relative_path");
            }

            mediaRecord.expiresMs = jsonObject.optLong("take_time", mediaRecord.expiresMs);
            mediaRecord.flags = jsonObject.optInt("width", mediaRecord.flags);
            return true;
        }
        catch (Throwable throwable) {
            // A failure at any step after the existence check, whether lock, scan, stream,
            // decryption or JSON, is logged and reported as false.
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("DrareViaInfoStore"), "read, error occurred while reading", throwable);
            return false;
        }
    }

    public final boolean writeInfo(BaseMediaInfo media, String uuid) {
        File file = new File((File) this.directory, uuid + ".enc");
        try {
            Trace.beginSection("HMSMIS write");
            try {
                // The parent directories and the file are created only when the file is missing.
                // Either failure throws and ends in the catch below.
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                        String tag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("DrareViaInfoStore"), "write, failed to create directory");
                        throw new RuntimeException("Failed to create directory.");
                    }
                    if (!file.createNewFile()) {
                        String tag = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag("DrareViaInfoStore"), "write, failed to create new file");
                        throw new RuntimeException("Failed to create new file.");
                    }
                }
                // A ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so the read
                // holds this thread owns are counted. If the thread already holds the write lock,
                // taking it again is reentrant, and the count stays 0. Example: a caller holding
                // two read holds drops both, writes, and gets both back.
                ReentrantReadWriteLock rwLock = (ReentrantReadWriteLock) this.lock;
                ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
                int readHoldCount;
                if (rwLock.getWriteHoldCount() == 0) {
                    readHoldCount = rwLock.getReadHoldCount();
                } else {
                    readHoldCount = 0;
                }

                // Read holds must be released before the write lock can be taken
                for (int i = 0; i < readHoldCount; i++) {
                    readLock.unlock();
                }

                ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
                writeLock.lock();
                try {
                    // Opening a FileOutputStream this way truncates an existing file, so the whole
                    // record is replaced.
                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("added_time", media.getDateAdded());
                        jsonObject.put("data_size", media.getSize());
                        jsonObject.put("display_name", media.getTitle());
                        // The path joins the external storage root, the bucket name and the title.
                        // For example, bucket "Pictures" with title "a.jpg" gives
                        // <root>/Pictures/a.jpg.
                        jsonObject.put("file_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + media.getBucketName() + "/" + media.getTitle());
                        jsonObject.put("last_modified_time", media.getDateModified());
                        jsonObject.put("mine_type", media.getMimeType());
                        jsonObject.put("relative_path", media.getBucketName());
                        jsonObject.put("take_time", media.getDateTaken());
                        // media_type 1 marks an image and 3 a video, as in MediaStore's file
                        // columns. Any other BaseMediaInfo gets only the common keys.
                        if (media instanceof MediaItemDetails) {
                            jsonObject.put("height", ((MediaItemDetails) media).height);
                            jsonObject.put("media_type", 1);
                            jsonObject.put("orientation", ((MediaItemDetails) media).orientation);
                            jsonObject.put("width", ((MediaItemDetails) media).width);
                        } else if (media instanceof VideoItemDetails) {
                            jsonObject.put("duration", ((VideoItemDetails) media).duration);
                            jsonObject.put("height", ((VideoItemDetails) media).height);
                            jsonObject.put("media_type", 3);
                            jsonObject.put("orientation", ((VideoItemDetails) media).orientation);
                            jsonObject.put("width", ((VideoItemDetails) media).width);
                        }
                        final String jsonContent = jsonObject.toString();
                        String tag = LogConfig.TAG;
                        ThreadLocal cipherThreadLocal = DataCrypto.cipherThreadLocal;
                        // Mode 1 is Cipher.ENCRYPT_MODE, with the same key readInfo decrypts with.
                        // Base64 flag 0 is the default encoding, the one readInfo decodes.
                        CipherProvider.getCipher().init(1, DataCrypto.aesKey);
                        Cipher cipher = CipherProvider.getCipher();
                        byte[] bytes = jsonContent.getBytes(kotlin.text.Charsets.UTF_8);
                        String content = Base64.encodeToString(cipher.doFinal(bytes), 0);
                        StreamWriter.writeText(fileOutputStream, content, null);
                    }
                    catch (Throwable throwable) {
                        app.protobuf.Preconditions.h(fileOutputStream, throwable);
                        throw throwable;
                    }

                    fileOutputStream.close();
                }
                finally {
                    // The read holds are retaken while the write lock is still held, which
                    // ReentrantReadWriteLock allows as a downgrade, so no other writer can get in
                    // before the caller has its holds back.
                    for (int i = 0; i < readHoldCount; i++) {
                        readLock.lock();
                    }

                    writeLock.unlock();
                }
            }
            finally {
                // The trace section ends even when the write fails.
                Trace.endSection();
            }
            return true;
        }
        catch (Throwable throwable) {
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("DrareViaInfoStore"), "write, error occurred while reading", throwable);
            // On any failure the file is deleted, so a newly created empty file or a partly
            // written one is not left behind; an earlier complete record at the same uuid is
            // deleted too.
            FileUtils.deleteFile(file);
            return false;
        }
    }

    /** writeInfo under the name that callers use. */
    public final boolean put(BaseMediaInfo media, String uuid) {
        return writeInfo(media, uuid);
    }

    /** delete under the name that callers use. */
    public final void remove(String uuid) {
        delete(uuid);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
