/*
 * Packs several unrelated roles into one class: the constructor picks a kind and fills four
 * untyped slots, and each method casts those slots to the types its role needs. With kind 4 it
 * stores media info in encrypted files: writeInfo turns media details into JSON, encrypts and
 * Base64-encodes it into <uuid>.enc under a read/write lock, and readInfo reverses this; readInfo
 * and delete fall back to a blocking media scan and a content Uri when the file cannot be read or
 * written directly. Through i() it decodes one compressed or plain bitmap subtitle sample into
 * positioned ARGB bitmap cues, using sectioned data for kind 3 and a control-sequence packet plus
 * an IDX palette and size for the other kinds. The kind 9 singleton keeps a current and a queued
 * timed record on a main-looper Handler, kind 10 adapts framework action-mode callbacks through
 * cached wrappers, visit orders a dependency graph, and the kind 2 constructor indexes the code
 * points of a metadata list.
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
 * get() serves the first implemented interface and i() the second; every other public method works
 * only on an instance whose slots were filled by the matching constructor, because each one casts
 * the slots without checking kind.
 */
public final class EmojiCompatState implements U0.j_2, a2.b_2 {

    /**
     * Set lazily by getInstance to a kind 9 instance; nothing else in this class assigns it.
     */
    public static EmojiCompatState instance;
    /**
     * Fixed per instance; only i() reads it, taking the sectioned-subtitle branch for 3 and the
     * IDX-based branch for every other value.
     */
    public final int kind;
    /**
     * Kind 4: the MediaStoreMediaSource; kind 9: the monitor that cancel and resume synchronize
     * on; kind 10: the framework ActionMode.Callback; subtitle kinds: the input buffer; kind 2:
     * the metadata list.
     */
    public Object source;
    /**
     * Kind 4: the File directory holding the .enc files; kind 9: the main-looper Handler that
     * carries timeouts; kind 10: the Context; kind 14: the map from node to dependency list read
     * by visit; subtitle kinds: the inflation output buffer.
     */
    public Object directory;
    /**
     * Kind 4: the uuid to content Uri cache filled by readInfo and emptied by delete; kind 9: the
     * current timed record; kind 10: the list of mode wrappers; subtitle kinds: the cue builder.
     */
    public Object uriCache;
    /**
     * Kind 4: the ReentrantReadWriteLock shared by readInfo and writeInfo; kind 9: the queued
     * record that flushPending promotes; kind 10: the menu cache; subtitle kinds: the lazily
     * created Inflater; kind 2: the Typeface.
     */
    public Object lock;

    /**
     * Leaves all four slots null, so a caller must fill them before calling any method that casts
     * them; the boolean is ignored.
     */
    public EmojiCompatState(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Stores the slots unchanged; get() casts source, directory and lock to l4.a_2 and uriCache to
     * B2.p3_2, so an instance meant for get() has to be built this way with those types.
     */
    public EmojiCompatState(Object source, Object directory, Object uriCache, Object lock, int kind) {
        this.kind = kind;
        this.source = source;
        this.directory = directory;
        this.uriCache = uriCache;
        this.lock = lock;
    }

    public EmojiCompatState(MediaStoreMediaSource source) {
        kind = 4;
        this.source = source;
        // The target directory is the shared external public directory whose type name comes from
        // the source's videoStateHolder value; every .enc file for this store lives directly
        // inside it.
        directory = Environment.getExternalStoragePublicDirectory((String) source.videoStateHolder.getValue());
        // Concurrent map because readInfo adds entries while holding only the shared read lock, so
        // several readers may write to it at once.
        uriCache = new ConcurrentHashMap();
        AppPrefs appPrefs = GalleryApplication.componentSelectedInChooserEvent;
        AppInstanceHelper.getApplication();
        // Non-fair read/write lock: many readInfo calls may read in parallel, while writeInfo
        // takes the exclusive write lock.
        lock = new ReentrantReadWriteLock();
    }

    /**
     * Builds the slot contents for the kinds that take no other input; any kind not listed, kind 3
     * among them, gets two byte buffers and the X0.a_2 cue builder that the kind 3 branch of i()
     * expects.
     */
    public EmojiCompatState(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9: 
                // A plain Object used only as the lock for cancel and resume.
                source = new Object();
                // Main-looper Handler whose messages are handled by the K1.g callback;
                // scheduleTimeout posts what 0 with the record, and dispatch and cancel remove
                // those messages again by record.
                directory = new Handler(Looper.getMainLooper(), new K1.g(1, this));
                return;
            case 11: 
                source = new p.e_2(0);
                directory = new SparseArray<>();
                uriCache = new p.k_2();
                lock = new p.e_2(0);
                break;
            case 14: 
                // Holds the node-to-dependencies map in directory that visit reads, plus a list
                // and a set of the shapes visit takes as its result and visiting arguments.
                source = new K.b_2(10);
                directory = new p.u_2(0);
                uriCache = new ArrayList();
                lock = new HashSet();
                break;
            default: 
                source = new f0.p_2();
                directory = new f0.p_2();
                uriCache = new X0.a_2();
                break;
        }
    }

    /**
     * Kind 5 subtitle decoder: sets up the same buffers as kind 3, but its cue builder takes the
     * palette and frame size from IDX text in the first element of list, which the default branch
     * of i() needs before it can produce any cue.
     */
    public EmojiCompatState(List list) {
        kind = 5;
        source = new f0.p_2();
        directory = new f0.p_2();
        c1.a_2 cueBuilder = new c1.a_2();
        uriCache = cueBuilder;
        // The IDX bytes are decoded as UTF-8 and trimmed so leading or trailing blank lines add no
        // empty entries at the ends.
        String idx = new String((byte[]) list.get(0), StandardCharsets.UTF_8).trim();
        int ignored = androidx.media3.common.util.Util.a;
        // The pattern accepts both LF and CRLF line ends; the limit of -1 keeps empty lines, which
        // match neither prefix and are skipped.
        for (String line : idx.split("\\r?\\n", -1)) {
            if (line.startsWith("palette: ")) {
                // substring(9) drops the nine characters of "palette: ". The limit of -1 keeps
                // empty trailing fields, so "palette: ff0000, 00ff00," makes a three-entry array:
                // 0xFF0000, 0x00FF00 and 0 for the empty last field.
                String[] colors = line.substring(9).split(",", -1);
                cueBuilder.d = new int[colors.length];
                for (int i = 0; i < colors.length; i++) {
                    int[] palette = cueBuilder.d;
                    String color = colors[i].trim();
                    int value = 0;
                    try {
                        // Hex without alpha, so an entry such as "ffffff" becomes 0x00FFFFFF; any
                        // field that fails to parse is stored as 0 and does not stop the loop.
                        value = Integer.parseInt(color, 16);
                    }
                    catch (RuntimeException unusedEx) {
                    }
                    palette[i] = value;
                }
            }
            else if (line.startsWith("size: ")) {
                // substring(6) drops "size: "; "size: 720x480" splits into 720 and 480, giving
                // width e = 720 and height f = 480 for later cue positions.
                String[] size = line.substring(6).trim().split("x", -1);
                // Only exactly two parts count; "720x480x2" or "720" leaves the size unset and b
                // false, and with b false the decoder in i() yields no cue.
                if (size.length == 2) {
                    try {
                        cueBuilder.e = Integer.parseInt(size[0]);
                        cueBuilder.f = Integer.parseInt(size[1]);
                        // b is set last, so if the width parses but the height does not, e keeps
                        // its value while b stays false and the size is still treated as missing.
                        cueBuilder.b = true;
                    }
                    catch (RuntimeException runtimeException) {
                        f0.a_2.u("VobsubParser", "Parsing IDX failed", runtimeException);
                    }
                }
            }
        }
    }

    /**
     * Kind 2: reads a table-encoded metadata list from a ByteBuffer. For each entry it records the
     * entry's code point in directory and adds the entry to the R.r_2 structure in uriCache,
     * starting with room for 1024.
     */
    public EmojiCompatState(Typeface typeface, S.b_2 metadataList) {
        this.kind = 2;
        this.lock = typeface;
        this.source = metadataList;
        this.uriCache = new R.r_2(1024);
        // a(6) gives the field's offset within the table or 0 when the field is absent; an absent
        // list counts as length 0, so directory becomes an empty array.
        int listOffset = metadataList.a(6);
        int listLength;
        if (listOffset != 0) {
            int vectorOffset = listOffset + metadataList.a;
            // The field stores a relative offset to the vector, so the vector start is that stored
            // value plus the field's own position; the first int there is the element count.
            int vectorStart = ((ByteBuffer) metadataList.d).getInt(vectorOffset) + vectorOffset;
            listLength = ((ByteBuffer) metadataList.d).getInt(vectorStart);
        } else {
            listLength = 0;
        }
        // Two chars per entry because a code point outside the Basic Multilingual Plane needs a
        // surrogate pair; entry i always uses slots 2i and 2i+1.
        this.directory = new char[listLength * 2];
        // Reads the same list field again, so count equals listLength and the loop fills exactly
        // the array just sized.
        int countOffset = metadataList.a(6);
        int count;
        if (countOffset != 0) {
            int vectorOffset = countOffset + metadataList.a;
            int vectorStart = ((ByteBuffer) metadataList.d).getInt(vectorOffset) + vectorOffset;
            count = ((ByteBuffer) metadataList.d).getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int i = 0; i < count; i++) {
            R.u_2 metadata = new R.u_2(this, i);
            L.s_2 item = metadata.b();
            int idOffset = item.a(4);
            int codePoint = idOffset != 0 ? ((ByteBuffer) item.d).getInt(idOffset + item.a) : 0;
            Character.toChars(codePoint, (char[]) this.directory, i * 2);
            L.s_2 lengthItem = metadata.b();
            int codepointsOffset = lengthItem.a(16);
            int numCharacters;
            if (codepointsOffset != 0) {
                int vectorOffset = codepointsOffset + lengthItem.a;
                int vectorStart = ((ByteBuffer) lengthItem.d).getInt(vectorOffset) + vectorOffset;
                numCharacters = ((ByteBuffer) lengthItem.d).getInt(vectorStart);
            } else {
                numCharacters = 0;
            }
            // An entry whose code-point vector is absent or empty fails this check with the given
            // message before it is added.
            B2.M2_2.a("invalid metadata codepoint length", numCharacters > 0);
            L.s_2 endItem = metadata.b();
            int endOffset = endItem.a(16);
            int endLength;
            if (endOffset != 0) {
                int vectorOffset = endOffset + endItem.a;
                int vectorStart = ((ByteBuffer) endItem.d).getInt(vectorOffset) + vectorOffset;
                endLength = ((ByteBuffer) endItem.d).getInt(vectorStart);
            } else {
                endLength = 0;
            }
            ((R.r_2) this.uriCache).a(metadata, 0, endLength - 1);
        }
    }

    /**
     * Kind 10 adapter for a framework ActionMode.Callback: the wrapper list and the menu cache in
     * lock make repeated calls for the same mode or menu reuse one wrapper object.
     */
    public EmojiCompatState(Context context, ActionMode.Callback callback) {
        kind = 10;
        directory = context;
        source = callback;
        uriCache = new ArrayList();
        lock = new p.u_2(0);
    }

    /**
     * Kind 8 keeps a style list and three colour values; the list is stored as an immutable copy,
     * or as the shared empty constant when subtitleStyle is null, so source is never null here.
     */
    public EmojiCompatState(n3.T_2 subtitleStyle, g0.h primaryTextColor, g0.h selectedTextColor, g0.h candidateTextColor) {
        this.kind = 8;
        n3.C_2 immutable;
        if (subtitleStyle != null) {
            immutable = n3.C_2.l(subtitleStyle);
        } else {
            n3.A_2 priority = n3.C_2.A;
            immutable = n3.T_2.D;
        }
        this.source = immutable;
        this.directory = primaryTextColor;
        this.uriCache = selectedTextColor;
        this.lock = candidateTextColor;
    }

    /**
     * Kind 12 keeps the caller's flags and adds two fresh boolean arrays of length owner.a, all
     * false at the start.
     */
    public EmojiCompatState(q0.a0_2 owner, boolean[] flags) {
        kind = 12;
        source = owner;
        directory = flags;
        int count = owner.a;
        uriCache = new boolean[count];
        lock = new boolean[count];
    }

    /**
     * Creates the kind 9 instance on first call and returns that same object afterwards; the check
     * and assignment are not synchronized.
     */
    public static EmojiCompatState getInstance() {
        if (instance == null) {
            instance = new EmojiCompatState(9);
        }
        return instance;
    }

    /**
     * Delivers msg for a record whose callback can still be obtained: it first removes the
     * record's pending timeout from the private Handler so it cannot fire afterwards, then posts
     * what 1 with msg as arg1 and callback.a as obj to the shared i3.i_2.w Handler. Returns false,
     * changing nothing, when the callback is gone.
     */
    public final boolean dispatch(i3.k_2 record, int msg) {
        i3.f_2 callback = (i3.f_2) record.a.get();
        if (callback != null) {
            ((Handler) directory).removeCallbacksAndMessages(record);
            Handler handler = i3.i_2.w;
            handler.sendMessage(handler.obtainMessage(1, msg, 0, callback.a));
            return true;
        }
        return false;
    }

    /**
     * Removes the info file for uuid. A writable file is deleted directly; a file that exists but
     * is not writable is removed through the media provider using a content Uri; a missing file is
     * only logged as a warning. Any failure, checked ones included, is rethrown unchanged through
     * sneakyThrow.
     */
    public final void delete(String uuid) {
        try {
            File file = new File(
                    (File) this.directory,
                    uuid + ".enc"
            );
            if (file.exists()) {
                if (file.canWrite()) {
                    FileUtils.deleteFile(file);
                } else {
                    String tag = LogConfig.TAG;
                    String gallery = TaskUtils.galleryTag("DrareViaInfoStore");
                    String input = "delete, cannot access media " + uuid;
                    if (input == null || (input = input.toString()) == null) {
                        input = "null";
                    }
                    // Priority 5 is Log.WARN; the tag comes from TaskUtils.galleryTag with the
                    // store's name.
                    Log.println(5, gallery, input);
                    ConcurrentHashMap uriMap = (ConcurrentHashMap) this.uriCache;
                    // A Uri cached by an earlier readInfo call avoids a new scan; on a miss, the
                    // file is scanned to obtain one.
                    Uri uri = (Uri) uriMap.get(uuid);
                    final MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.source;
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
                        // Blocks the calling thread until the scan listener completes the future,
                        // so delete must not run on a thread that the scan callback needs.
                        uri = (Uri) completableFuture.get();
                    }
                    // Priority 2 is Log.VERBOSE, and this line is written only when
                    // LogConfig.debugEnabled is set.
                    if (LogConfig.debugEnabled) {
                        String gallery3 = TaskUtils.galleryTag("DrareViaInfoStore");
                        String input3 = "delete, access media " + uuid + " with uri: " + uri;
                        if (input3 == null || (input3 = input3.toString()) == null) {
                            input3 = "null";
                        }
                        Log.println(2, gallery3, input3);
                    }
                    // The provider operation is built from the resolved Uri and code 1 and handed
                    // to the media source; the cache entry is removed only after it returns
                    // without throwing.
                    mediaStoreMediaSource.queryWithUri(new ProviderOperation(uri, 1));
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
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Depth-first ordering: each node is appended to result after all of its dependencies from the
     * directory map. With A -> B -> C, visit(A) adds C, then B, then A, giving [C, B, A]. visiting
     * holds only the nodes on the current path, so meeting one of them again means a cycle; if C
     * also depended on A, this would throw.
     */
    public final void visit(Object obj, ArrayList result, HashSet visiting) {
        // A node already in result is skipped, so a dependency shared by several nodes is added
        // once; contains() is a linear scan of the list.
        if (result.contains(obj)) {
            return;
        }
        if (visiting.contains(obj)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        visiting.add(obj);
        // A node with no entry in the map is a leaf and is added straight away.
        ArrayList dependencies = (ArrayList) ((p.u_2) this.directory).get(obj);
        if (dependencies != null) {
            int size = dependencies.size();
            for (int i = 0; i < size; ++i) {
                this.visit(dependencies.get(i), result, visiting);
            }
        }
        // The node leaves the current path before it joins result; a later path that reaches it
        // stops at the result check instead of reporting a false cycle.
        visiting.remove(obj);
        result.add(obj);
    }

    /**
     * Looks up the wrapper whose mode is this exact object (==, not equals) by a linear scan; if
     * none exists it makes one with the stored Context and keeps it, so later calls for the same
     * mode return the same wrapper.
     */
    public final j.e_2 getOrCreateWrapper(j.a_2 mode) {
        ArrayList wrappers = (ArrayList) this.uriCache;
        for (int i = 0; i < wrappers.size(); ++i) {
            j.e_2 wrapper = (j.e_2) wrappers.get(i);
            if (wrapper != null && wrapper.b == mode) {
                return wrapper;
            }
        }
        j.e_2 wrapper = new j.e_2((Context) this.directory, mode);
        wrappers.add(wrapper);
        return wrapper;
    }

    /**
     * True only when a current record exists, callback is not null, and the record refers to this
     * exact callback object; a record whose referent is gone never matches.
     */
    public final boolean isCurrent(i3.f_2 callback) {
        i3.k_2 record = (i3.k_2) this.uriCache;
        return record != null && callback != null && record.a.get() == callback;
    }

    @Override
    public final Object get() {
        // Each call asks all four providers again and returns a new d2.h, so values the providers
        // change are seen by the next call.
        Executor executor = (Executor) ((l4.a_2) this.source).get();
        e2.c_2 store = (e2.c_2) ((l4.a_2) this.directory).get();
        d2.d executorHooks = (d2.d) ((B2.p3_2) this.uriCache).get();
        f2.c_2 guard = (f2.c_2) ((l4.a_2) this.lock).get();
        return new d2.h(executor, store, executorHooks, guard);
    }

    /**
     * Wraps the MenuItem on every call, but reuses the mode wrapper, before handing both to the
     * framework callback; its return value is returned unchanged.
     */
    public final boolean onActionItem(j.a_2 mode, MenuItem menuItem) {
        j.e_2 wrapper = this.getOrCreateWrapper(mode);
        k.s_2 itemWrapper = new k.s_2((Context) this.directory, (F.a_2) menuItem);
        return ((ActionMode.Callback) this.source).onActionItemClicked(wrapper, itemWrapper);
    }

    /**
     * Decodes one sample of data[offset, offset + size) into cues and passes them to output in a
     * single call. The buffers, the Inflater and the cue builder stay in the slots and are reused
     * across calls, so one instance must not decode two samples at the same time.
     */
    @Override
    public void i(byte[] data, int offset, int size, U0.i_2 extraData, f0.e_2 output) {
        switch (this.kind) {
            case 3: {
                f0.p_2 buffer = (f0.p_2) this.source;
                // The buffer is limited to offset + size and positioned at offset. When androidx.media3.common.util.Util.B
                // returns true, the buffer is reset to the inflated contents. The Inflater is
                // created once and reused on later calls.
                buffer.D(data, offset + size);
                buffer.F(offset);
                if ((Inflater) this.lock == null) {
                    this.lock = new Inflater();
                }
                Inflater inflater = (Inflater) this.lock;
                f0.p_2 inflatedBuffer = (f0.p_2) this.directory;
                if (androidx.media3.common.util.Util.B(buffer, inflatedBuffer, inflater)) {
                    buffer.D(inflatedBuffer.a, inflatedBuffer.c);
                }
                // All cue builder state is cleared at the start of each sample, so sections from
                // an earlier sample never reach a cue built from this one.
                X0.a_2 cueBuilder = (X0.a_2) this.uriCache;
                cueBuilder.d = 0;
                cueBuilder.e = 0;
                cueBuilder.f = 0;
                cueBuilder.g = 0;
                cueBuilder.h = 0;
                cueBuilder.i = 0;
                f0.p_2 bitmapData = cueBuilder.a;
                bitmapData.C(0);
                cueBuilder.c = false;
                ArrayList cues = new ArrayList();
                // Each section starts with three bytes, a type byte followed by the length; fewer
                // than three bytes left ends the sample.
                while (buffer.a() >= 3) {
                    int limit = buffer.c;
                    int sectionType = buffer.t();
                    int sectionLength = buffer.z();
                    int nextSectionPosition = buffer.b + sectionLength;
                    e0.b_2 cue;
                    // A section that claims more bytes than remain is treated as truncated: the
                    // read position jumps to the limit, which ends the loop without a cue.
                    if (nextSectionPosition > limit) {
                        buffer.F(limit);
                        cue = null;
                    } else {
                        int[] colors = cueBuilder.b;
                        if (sectionType != 128) {
                            switch (sectionType) {
                                case 20: {
                                    // Palette section: two skipped bytes, then five bytes per
                                    // entry (index, Y, Cr, Cb, alpha), so the length must be 5n +
                                    // 2; a length of 12 gives 12 / 5 = 2 entries. Any other length
                                    // leaves the palette unchanged and unflagged.
                                    if (sectionLength % 5 != 2) {
                                        break;
                                    }
                                    buffer.G(2);
                                    // Entries the section does not list become 0, which is fully
                                    // transparent.
                                    Arrays.fill(colors, 0);
                                    int entryCount = sectionLength / 5;
                                    for (int i = 0; i < entryCount; i++) {
                                        int index = buffer.t();
                                        int y = buffer.t();
                                        int cr = buffer.t();
                                        int cb = buffer.t();
                                        int alpha = buffer.t();
                                        double luma = y;
                                        double crOffset = cr - 128;
                                        // For Y = 128, Cr = 128, Cb = 128 and alpha 255 both
                                        // offsets are 0, so red, green and blue are all 128 and
                                        // the entry becomes 0xFF808080; each channel is clamped to
                                        // 0..255 before it is shifted.
                                        double cbOffset = cb - 128;
                                        // YCrCb palette entry converted to ARGB
                                        colors[index] = androidx.media3.common.util.Util.g((int) (1.402 * crOffset + luma), 0, 255) << 16 | alpha << 24
                                                | androidx.media3.common.util.Util.g((int) (luma - 0.34414 * cbOffset - crOffset * 0.71414), 0, 255)
                                                << 8 | androidx.media3.common.util.Util.g((int) (1.772 * cbOffset + luma), 0, 255);
                                    }
                                    cueBuilder.c = true;
                                    break;
                                }
                                case 21: {
                                    // Object data section: three skipped bytes, then a flag byte
                                    // whose bit 0x80 marks the first fragment of a bitmap;
                                    // anything shorter than four bytes is ignored.
                                    if (sectionLength < 4) {
                                        break;
                                    }
                                    buffer.G(3);
                                    boolean isBaseSection = (buffer.t() & 0x80) != 0;
                                    // Bytes after the four fixed header bytes belong to the
                                    // bitmap; a first fragment also spends seven more on a
                                    // three-byte total length and the two-byte width and height,
                                    // hence sectionLength - 11.
                                    int remaining = sectionLength - 4;
                                    if (isBaseSection) {
                                        if (remaining < 7) {
                                            break;
                                        }
                                        int totalLength = buffer.w();
                                        if (totalLength < 4) {
                                            break;
                                        }
                                        cueBuilder.h = buffer.z();
                                        cueBuilder.i = buffer.z();
                                        // The total length includes the four bytes of width and
                                        // height, so the bitmap buffer is sized to totalLength - 4
                                        // and its position set to 0.
                                        bitmapData.C(totalLength - 4);
                                        remaining = sectionLength - 11;
                                    }
                                    int position = bitmapData.b;
                                    int bitmapLimit = bitmapData.c;
                                    if (position < bitmapLimit && remaining > 0) {
                                        // Copies no more than the space left, so later fragments
                                        // append until the buffer is full. Example: totalLength
                                        // 150 gives a 146-byte buffer; a first fragment with
                                        // sectionLength 100 copies 89 bytes, and a second with
                                        // sectionLength 61 copies 57, filling it to 146.
                                        int bytesToRead = Math.min(remaining, bitmapLimit - position);
                                        buffer.e(bitmapData.a, position, bytesToRead);
                                        bitmapData.F(position + bytesToRead);
                                    }
                                    break;
                                }
                                case 22:
                                    // Composition section of at least 19 bytes: the plane width
                                    // and height go into d and e, and after 11 skipped bytes the
                                    // object's x and y go into f and g.
                                    if (sectionLength < 19) {
                                        break;
                                    }
                                    cueBuilder.d = buffer.z();
                                    cueBuilder.e = buffer.z();
                                    buffer.G(11);
                                    cueBuilder.f = buffer.z();
                                    cueBuilder.g = buffer.z();
                                    break;
                                default:
                                    break;
                            }
                            cue = null;
                        } else {
                            int bitmapLimit;
                            // End section: a cue is built only when the plane size and the object
                            // size are nonzero, the bitmap buffer is non-empty and completely
                            // filled, and a palette has been read in this sample; otherwise the
                            // collected state is simply dropped.
                            if (cueBuilder.d != 0 && cueBuilder.e != 0 && cueBuilder.h != 0 && cueBuilder.i != 0
                                    && (bitmapLimit = bitmapData.c) != 0 && bitmapData.b == bitmapLimit && cueBuilder.c) {
                                bitmapData.F(0);
                                int pixelCount = cueBuilder.h * cueBuilder.i;
                                int[] argbBitmapData = new int[pixelCount];
                                int pixel = 0;
                                // Run-length encoded palette indices
                                while (pixel < pixelCount) {
                                    // A nonzero byte is a single pixel of that palette index; a
                                    // zero byte introduces a run described by the next byte.
                                    int colorIndex = bitmapData.t();
                                    if (colorIndex != 0) {
                                        argbBitmapData[pixel] = colors[colorIndex];
                                        pixel++;
                                        continue;
                                    }
                                    int switchBits = bitmapData.t();
                                    // A zero switch byte adds no pixels. Bit 0x40 selects a 14-bit
                                    // run length taken from the low six bits and the next byte,
                                    // and bit 0x80 selects an explicit colour byte instead of
                                    // colors[0]. Example: 00 45 10 gives (5 << 8) | 0x10 = 1296
                                    // pixels of colors[0].
                                    if (switchBits != 0) {
                                        int runLength = (switchBits & 0x40) == 0 ? switchBits & 0x3f : (switchBits & 0x3f) << 8 | bitmapData.t();
                                        int color = (switchBits & 0x80) == 0 ? colors[0] : colors[bitmapData.t()];
                                        // Runs are clipped at the end of the bitmap, so a long
                                        // final run cannot write past the array.
                                        int runEnd = Math.min(runLength + pixel, pixelCount);
                                        Arrays.fill(argbBitmapData, pixel, runEnd, color);
                                        pixel = runEnd;
                                    }
                                }
                                Bitmap bitmap = Bitmap.createBitmap(argbBitmapData, cueBuilder.h, cueBuilder.i, Bitmap.Config.ARGB_8888);
                                float x = cueBuilder.f;
                                float planeWidth = cueBuilder.d;
                                float y = cueBuilder.g;
                                float planeHeight = cueBuilder.e;
                                float widthFraction = cueBuilder.h / planeWidth;
                                float heightFraction = cueBuilder.i / planeHeight;
                                // Position and size are fractions of the plane. A 960x120 object
                                // at x = 480, y = 900 on a 1920x1080 plane gives position 0.25,
                                // line about 0.833, width 0.5 and height about 0.111.
                                cue = new e0.b_2(null, null, null, bitmap, y / planeHeight, 0, 0, x / planeWidth, 0,
                                        Integer.MIN_VALUE, -3.4028235E38F, widthFraction, heightFraction, false, -16777216,
                                        Integer.MIN_VALUE, 0.0F);
                            } else {
                                cue = null;
                            }
                            // The state is cleared after every end section, built or not, so the
                            // next display set in the same sample starts empty.
                            cueBuilder.d = 0;
                            cueBuilder.e = 0;
                            cueBuilder.f = 0;
                            cueBuilder.g = 0;
                            cueBuilder.h = 0;
                            cueBuilder.i = 0;
                            bitmapData.C(0);
                            cueBuilder.c = false;
                        }
                        // Every section resumes at its declared end, whatever the case above
                        // consumed, so unread or unknown bytes are skipped.
                        buffer.F(nextSectionPosition);
                    }
                    if (cue != null) {
                        cues.add(cue);
                    }
                }
                // The list may hold several cues, one for each end section that completed a
                // bitmap, or none at all.
                output.a(new U0.a_2(-9223372036854775807L, -9223372036854775807L, cues));
                return;
            }
            default: {
                f0.p_2 buffer = (f0.p_2) this.source;
                // Same loading and inflation as the kind 3 branch, using this instance's own
                // slots.
                buffer.D(data, offset + size);
                buffer.F(offset);
                if ((Inflater) this.lock == null) {
                    this.lock = new Inflater();
                }
                Inflater inflater = (Inflater) this.lock;
                f0.p_2 inflatedBuffer = (f0.p_2) this.directory;
                if (androidx.media3.common.util.Util.B(buffer, inflatedBuffer, inflater)) {
                    buffer.D(inflatedBuffer.a, inflatedBuffer.c);
                }
                c1.a_2 cueBuilder = (c1.a_2) this.uriCache;
                // Only the per-packet fields are cleared; the palette d, the frame size e and f,
                // and flag b come from the IDX constructor and persist across samples.
                cueBuilder.c = false;
                cueBuilder.g = null;
                cueBuilder.h = -1;
                cueBuilder.i = -1;
                int length = buffer.a();
                e0.b_2 cue;
                // The packet must begin with a two-byte size equal to the bytes available; any
                // other value gives an empty cue list.
                if (length >= 2 && buffer.z() == length) {
                    int[] palette = cueBuilder.d;
                    if (palette != null && cueBuilder.b) {
                        // Reads the two-byte control offset and skips so that the next read is the
                        // two bytes at offset + 2, which give the end bound for the command loop.
                        // With offset 0x0100, end is read from 0x0102 and commands start at
                        // 0x0104.
                        buffer.G(buffer.z() - 2);
                        int end = buffer.z();
                        // Control sequence commands
                        while (buffer.b < end && buffer.a() > 0) {
                            int command = buffer.t();
                            int[] colors = cueBuilder.a;
                            // Commands 0 to 2 take no argument and are skipped; any unknown
                            // command, or a known one without enough bytes left, leaves the switch
                            // and then stops the loop through the break below.
                            switch (command) {
                                case 0:
                                case 1:
                                case 2:
                                    continue;
                                case 3: {
                                    if (buffer.a() < 2) {
                                        break;
                                    }
                                    int high = buffer.t();
                                    int low = buffer.t();
                                    // Each nibble of the two bytes picks a palette entry for one
                                    // of the four colours, high nibble of the first byte for
                                    // colors[3] down to the low nibble of the second for
                                    // colors[0]; only this command sets c, which the alpha command
                                    // and cue creation require.
                                    colors[3] = c1.a_2.a(palette, high >> 4);
                                    colors[2] = c1.a_2.a(palette, high & 0xf);
                                    colors[1] = c1.a_2.a(palette, low >> 4);
                                    colors[0] = c1.a_2.a(palette, low & 0xf);
                                    cueBuilder.c = true;
                                    continue;
                                }
                                case 4:
                                    if (buffer.a() >= 2 && cueBuilder.c) {
                                        int high = buffer.t();
                                        int low = buffer.t();
                                        colors[3] = c1.a_2.c(colors[3], high >> 4);
                                        colors[2] = c1.a_2.c(colors[2], high & 0xf);
                                        colors[1] = c1.a_2.c(colors[1], low >> 4);
                                        colors[0] = c1.a_2.c(colors[0], low & 0xf);
                                        continue;
                                    }
                                    break;
                                case 5: {
                                    if (buffer.a() < 6) {
                                        break;
                                    }
                                    int leftHigh = buffer.t();
                                    int leftRightMix = buffer.t();
                                    int rightLow = buffer.t();
                                    int topHigh = buffer.t();
                                    int topBottomMix = buffer.t();
                                    int bottomLow = buffer.t();
                                    // Each coordinate has 12 bits split across bytes. For
                                    // left/right bytes 00 01 2F, left is (0x00 << 4) | (0x01 >> 4)
                                    // = 0 and right is ((0x01 & 0xF) << 8 | 0x2F) + 1 = 304; the +
                                    // 1 makes right and bottom exclusive for Rect.
                                    cueBuilder.g = new Rect(leftHigh << 4 | leftRightMix >> 4, topHigh << 4 | topBottomMix >> 4,
                                            ((leftRightMix & 0xf) << 8 | rightLow) + 1, ((topBottomMix & 0xf) << 8 | bottomLow) + 1);
                                    continue;
                                }
                                case 6:
                                    if (buffer.a() < 4) {
                                        break;
                                    }
                                    // Byte offsets within the packet of the two pixel fields; both
                                    // must be set, or no cue is built.
                                    cueBuilder.h = buffer.z();
                                    cueBuilder.i = buffer.z();
                                    continue;
                                default:
                                    break;
                            }
                            break;
                        }
                    }
                    if (cueBuilder.d != null && cueBuilder.b && cueBuilder.c) {
                        Rect boundingBox = cueBuilder.g;
                        // Both dimensions must be at least 2, and the colours, the area and both
                        // field offsets must be set.
                        if (boundingBox != null && cueBuilder.h != -1 && cueBuilder.i != -1 && boundingBox.width() >= 2
                                && cueBuilder.g.height() >= 2) {
                            Rect bounds = cueBuilder.g;
                            int width = bounds.width();
                            int[] pixels = new int[bounds.height() * width];
                            V0.f_2 bitReader = new V0.f_2();
                            // The two fields are read in separate passes from their own offsets;
                            // the boolean tells the c1.a_2 decoder which pass writes into the
                            // shared pixel array.
                            buffer.F(cueBuilder.h);
                            bitReader.r(buffer);
                            cueBuilder.b(bitReader, true, bounds, pixels);
                            buffer.F(cueBuilder.i);
                            bitReader.r(buffer);
                            cueBuilder.b(bitReader, false, bounds, pixels);
                            Bitmap bitmap = Bitmap.createBitmap(pixels, bounds.width(), bounds.height(),
                                    Bitmap.Config.ARGB_8888);
                            // Fractions use the IDX frame size: a left of 180 in a 720-wide frame
                            // gives position 0.25.
                            float position = (float) bounds.left / cueBuilder.e;
                            float line = (float) bounds.top / cueBuilder.f;
                            float widthFraction = (float) bounds.width() / cueBuilder.e;
                            float heightFraction = (float) bounds.height() / cueBuilder.f;
                            cue = new e0.b_2(null, null, null, bitmap, line, 0, 0, position, 0, Integer.MIN_VALUE,
                                    -3.4028235E38F, widthFraction, heightFraction, false, -16777216, Integer.MIN_VALUE, 0.0F);
                        } else {
                            cue = null;
                        }
                    } else {
                        cue = null;
                    }
                } else {
                    cue = null;
                }
                n3.T_2 cueList;
                if (cue != null) {
                    // A one-element list when a bitmap was built, otherwise the shared empty list,
                    // so output receives exactly one result for each sample.
                    cueList = n3.C_2.p(cue);
                } else {
                    n3.A_2 priority = n3.C_2.A;
                    cueList = n3.T_2.D;
                }
                output.a(new U0.a_2(-9223372036854775807L, 5000000L, cueList));
                return;
            }
        }
    }

    /**
     * Reuses the mode wrapper and keeps one Menu wrapper per menu builder in the lock map, so
     * later calls for the same builder pass the same Menu object to the framework callback.
     */
    public final boolean createActionMode(j.a_2 mode, k.l_2 menuBuilder) {
        j.e_2 wrapper = this.getOrCreateWrapper(mode);
        p.u_2 menus = (p.u_2) this.lock;
        Menu menu = (Menu) menus.get(menuBuilder);
        if (menu == null) {
            menu = new k.A_2((Context) this.directory, menuBuilder);
            menus.put(menuBuilder, menu);
        }
        return ((ActionMode.Callback) this.source).onCreateActionMode(wrapper, menu);
    }

    /**
     * Pauses the current record's timeout: under the shared monitor, and only if callback owns the
     * current record and it is not already paused, it sets the paused flag and removes the
     * record's pending Handler messages. A second call does nothing.
     */
    public final void cancel(i3.f_2 callback) {
        synchronized (this.source) {
            if (this.isCurrent(callback)) {
                i3.k_2 record = (i3.k_2) this.uriCache;
                if (!record.c) {
                    record.c = true;
                    ((Handler) this.directory).removeCallbacksAndMessages(record);
                }
            }

        }
    }

    /**
     * Fills mediaRecord from the encrypted info file for uuid and returns true, or false when the
     * file is missing, cannot be opened, or fails to decode, decrypt or parse. Keys absent from
     * the JSON leave the record's current values in place, because every optX call passes the
     * current value as its fallback.
     */
    public final boolean readInfo(String uuid, MediaRecord mediaRecord) {
        BaseComponent mediaSource = (MediaStoreMediaSource) this.source;
        File file = new File((File) this.directory, uuid + ".enc");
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
            ReentrantReadWriteLock.ReadLock readLock = ((ReentrantReadWriteLock) this.lock).readLock();
            // The read lock covers only getting the file's text; each exit path (the cannot-open
            // return, the catch and the normal path) unlocks once before leaving this block, and
            // decryption runs after the lock is released.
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
                    final CompletableFuture completableFuture = new CompletableFuture();
                    // A file that exists but cannot be read directly is located by a blocking
                    // media scan; the resulting Uri is cached for delete, and the content is read
                    // through the proxy files Uri built from the Uri's numeric id.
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
            // Mode 2 is Cipher.DECRYPT_MODE. init and doFinal go through separate getCipher calls,
            // so this relies on both returning the same Cipher object on this thread.
            CipherProvider.getCipher().init(2, DataCrypto.aesKey);
            // Flags 0 is Base64.DEFAULT, matching what writeInfo encodes.
            byte[] encryptedData = Base64.decode(content, 0);
            byte[] decodedData = CipherProvider.getCipher().doFinal(encryptedData);
            Charset charset = kotlin.text.Charsets.UTF_8;
            String decryptedJson = new String(decodedData, charset);
            JSONObject jsonObject = new JSONObject(decryptedJson);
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
            // relative_path is copied only when present, since getString would throw for a missing
            // key.
            if (jsonObject.has("relative_path")) {
                mediaRecord.sourcePath = jsonObject.getString("relative_path");
            }

            mediaRecord.expiresMs = jsonObject.optLong("take_time", mediaRecord.expiresMs);
            mediaRecord.flags = jsonObject.optInt("width", mediaRecord.flags);
            return true;
        }
        catch (Throwable throwable) {
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("DrareViaInfoStore"), "read, error occurred while reading", throwable);
            return false;
        }
    }

    /**
     * Undoes cancel: if callback owns the current record and it is paused, it clears the flag and
     * starts a new full timeout, not the time left over.
     */
    public final void resume(i3.f_2 callback) {
        synchronized (this.source) {
            if (this.isCurrent(callback)) {
                i3.k_2 record = (i3.k_2) this.uriCache;
                if (record.c) {
                    record.c = false;
                    this.scheduleTimeout(record);
                }
            }

        }
    }

    /**
     * Maps the record's duration to a delay: -2 means no timeout is scheduled, -1 gives 1500 ms, 0
     * and any other non-positive value give 2750 ms, and a positive value is used as milliseconds.
     * Earlier messages for the record are removed first, so only one timeout is pending per
     * record.
     */
    public final void scheduleTimeout(i3.k_2 record) {
        int duration = record.b;
        if (duration == -2) {
            return;
        }
        if (duration <= 0) {
            duration = duration == -1 ? 1500 : 2750;
        }

        ((Handler) this.directory).removeCallbacksAndMessages(record);
        ((Handler) this.directory).sendMessageDelayed(Message.obtain(((Handler) this.directory), 0, record), ((long) duration));
    }

    /**
     * Promotes the queued record in lock to current and clears the queue. If its callback can
     * still be obtained, what 0 is posted to the shared Handler for it; otherwise current is reset
     * to null. No timeout is scheduled here.
     */
    public final void flushPending() {
        i3.k_2 record = (i3.k_2) this.lock;
        if (record == null) {
            return;
        }
        this.uriCache = record;
        this.lock = null;
        i3.f_2 callback = (i3.f_2) record.a.get();
        if (callback != null) {
            Handler handler = i3.i_2.w;
            handler.sendMessage(handler.obtainMessage(0, callback.a));
            return;
        }
        this.uriCache = null;
    }

    /**
     * Writes the encrypted info for uuid and returns true, or returns false after deleting the
     * file when anything fails. This covers directory or file creation (which throw
     * RuntimeExceptions here), JSON, encryption and I/O; a file that held valid data before this
     * call is deleted as well.
     */
    public final boolean writeInfo(BaseMediaInfo media, String uuid) {
        File file = new File((File) this.directory, uuid + ".enc");
        try {
            Trace.beginSection("HMSMIS write");
            try {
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
                ReentrantReadWriteLock rwLock = (ReentrantReadWriteLock) this.lock;
                ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
                int readHoldCount;
                // A thread holding the write lock reenters it directly; otherwise this thread's
                // own read holds are counted.
                if (rwLock.getWriteHoldCount() == 0) {
                    readHoldCount = rwLock.getReadHoldCount();
                } else {
                    readHoldCount = 0;
                }

                // Read holds must be released before the write lock can be taken
                for (int i = 0; i < readHoldCount; i++) {
                    readLock.unlock();
                }

                // Blocks until no other thread holds the read or write lock, so readers never see
                // a half-written file.
                ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
                writeLock.lock();
                try {
                    // FileOutputStream truncates the file, so the old content is replaced rather
                    // than appended to.
                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("added_time", media.getDateAdded());
                        jsonObject.put("data_size", media.getSize());
                        jsonObject.put("display_name", media.getDisplayName());
                        jsonObject.put("file_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + media.getBucketName() + "/" + media.getDisplayName());
                        jsonObject.put("last_modified_time", media.getDateModified());
                        jsonObject.put("mine_type", media.getMimeType());
                        jsonObject.put("relative_path", media.getBucketName());
                        jsonObject.put("take_time", media.getDateTaken());
                        // media_type is 1 for image details and 3 for video details; any other
                        // BaseMediaInfo gets neither this key nor the size and orientation keys,
                        // and readInfo then keeps the record's values for them.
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
                        // Mode 1 is Cipher.ENCRYPT_MODE with the same key that readInfo decrypts
                        // with; the ciphertext is Base64-encoded with default flags, so the file
                        // holds text.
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
                    // The read holds released above are taken again before the write lock is
                    // released, so the caller gets back the same hold count it had on entry, even
                    // when writing fails.
                    for (int i = 0; i < readHoldCount; i++) {
                        readLock.lock();
                    }

                    writeLock.unlock();
                }
            }
            finally {
                // The trace section is closed on every path, including the failures caught below.
                Trace.endSection();
            }
            return true;
        }
        catch (Throwable throwable) {
            String tag = LogConfig.TAG;
            Log.e(TaskUtils.galleryTag("DrareViaInfoStore"), "write, error occurred while reading", throwable);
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
        // T is inferred as an unchecked type at the call site, so a checked Throwable passes
        // through without a throws clause; the RuntimeException return type only lets callers
        // write throw sneakyThrow(...), because this line always throws.
        throw (T) thrown;
    }
}
