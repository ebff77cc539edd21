/*
 * Runs one of two background jobs chosen by the mode code; owner, subject, payload and input mean
 * different things per mode, as the casts in invoke show. Mode 0 classifies each frame bitmap of a
 * video with the Beldatec analyzer and returns the labels seen in at least half the frames, each
 * with its best score. Any other mode decodes frames from a video file descriptor into a
 * multi-frame thumbnail. It then delivers that thumbnail, or the failure or cancellation, to each
 * TaskContext listed under the request key in the thumbnail manager's pendingCallbacks.
 */
package app.media2;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.OperationCanceledException;
import android.os.Trace;
import android.util.Log;
import android.util.SparseArray;

import app.collection.CollectionTracking;
import app.collection.PlainList;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function0;
import app.lazy.LazyPreferences;
import kotlin.Unit;
import app.protobuf.ObjectPools;
import app.protobuf.ResourceCloser;
import androidx.collection.MutableIntIntMap;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.TaskContext;
import app.util.MathUtil;

import com.taltato.gallery.media.BeldatecMediaContentSceneAnalyzer;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import com.beldatec.classifier.model.ClassifierResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class VideoWorkTask implements Function0 {
    public final int mode;
    public final Object owner;
    public final Object subject;
    /**
     * Mode 0 uses this only for the vote threshold. The other mode uses it as the number of frames
     * to extract, with 1 or less meaning a single frame.
     */
    public final int frameCount;
    public final Object payload;
    public final Object input;

    public VideoWorkTask(int frameCount, int mode, Object owner, Object subject, Object payload, Object input) {
        this.mode = mode;
        this.owner = owner;
        this.subject = subject;
        this.frameCount = frameCount;
        this.payload = payload;
        this.input = input;
    }

    @Override
    public final Object invoke() {
        int frameCount = this.frameCount;
        Object subject = this.subject;
        Object input = this.input;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (mode) {
            case 0: {
                Bitmap[] bitmaps = (Bitmap[]) payload;
                MediaInfo2 mediaInfo2 = (MediaInfo2) input;
                LazyPreferences lazyPreferences = BeldatecMediaContentSceneAnalyzer.sharedPool;
                CancellationToken cancellationToken = (CancellationSource) owner;
                // Cancellation is checked before the classifiers are initialised.
                cancellationToken.throwIfCancelled();
                BeldatecMediaContentSceneAnalyzer beldatecMediaContentSceneAnalyzer = (BeldatecMediaContentSceneAnalyzer) subject;
                // When initialisation fails, the exception stored as sharedPool's lazy value is
                // thrown.
                if (!beldatecMediaContentSceneAnalyzer.initializeClassifiers()) {
                    throw ((RuntimeException) BeldatecMediaContentSceneAnalyzer.sharedPool.getValue());
                }
                SparseArray sparseArray = beldatecMediaContentSceneAnalyzer.sparseStore;
                // The analyzer's best-label and count tables are cleared on each call, so results
                // from a previous video do not carry over.
                sparseArray.clear();
                MutableIntIntMap sparseIntMap = beldatecMediaContentSceneAnalyzer.resultCache;
                sparseIntMap.clear();
                Trace.beginSection("TMCSA classify video");
                try {
                    for (int i = 0; i < bitmaps.length; i++) {
                        Bitmap bitmap = bitmaps[i];
                        // Checking before each frame lets cancellation stop a long video between
                        // frames.
                        cancellationToken.throwIfCancelled();
                        for (ClassifierResult.ClassifierLabel classifierLabel : beldatecMediaContentSceneAnalyzer.classifyFrame(mediaInfo2, bitmap, i)) {
                            int labelId = classifierLabel.id;
                            // Keeps the best-scoring label per id and counts its appearances.
                            // Scores of 0.3, 0.8 and 0.5 for id 12 across three frames leave 0.8
                            // with a count of 3, and an equal score keeps the earlier label.
                            ClassifierResult.ClassifierLabel bestLabel = (ClassifierResult.ClassifierLabel) sparseArray.get(labelId);
                            if (bestLabel != null) {
                                if (bestLabel.score < classifierLabel.score) {
                                    sparseArray.set(labelId, classifierLabel);
                                }
                                sparseIntMap.put(labelId, sparseIntMap.get(labelId) + 1);
                            } else {
                                sparseArray.set(labelId, classifierLabel);
                                sparseIntMap.put(labelId, 1);
                            }
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                // A label must appear in at least half the frames, rounded up: frameCount 5 gives
                // ceil(2.5) = 3, and frameCount 4 gives 2. The count is per label occurrence, and
                // the threshold uses frameCount rather than bitmaps.length.
                int threshold = MathUtil.toInt((float) Math.ceil(frameCount * 0.5f));
                AtomicLong atomicLong = CollectionTracking.arrayListIds;
                // The pooled list is copied to an array before the finally block returns the list
                // to the pool.
                PlainList pooledLabels = ObjectPools.obtainList();
                try {
                    int[] keys = sparseIntMap.keys;
                    int[] counts = sparseIntMap.values;
                    long[] control = sparseIntMap.metadata;
                    // Only control words 0 through length - 2 are scanned. With fewer than two
                    // words the loop is skipped and no label is returned.
                    int lastGroup = control.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;
                        // Walk the map's control bytes in groups of eight; a byte below 0x80 marks a filled slot.
                        while (true) {
                            long word = control[group];
                            // The mask keeps bit 7 of a byte exactly when that byte has its high
                            // bit set and its low bit clear. A group whose eight bytes all match
                            // has no filled slot and is skipped.
                            if ((~word << 7 & word & 0x8080808080808080L) != 0x8080808080808080L) {
                                // For the last group, group - lastGroup is 0, its complement is
                                // -1, and >>> 31 gives 1, so only 7 slots are read. Every earlier
                                // group gives 0 and reads all 8.
                                int slots = 8 - (~(group - lastGroup) >>> 31);
                                for (int slot = 0; slot < slots; slot++) {
                                    if ((word & 0xffL) < 128L) {
                                        // Slot positions line up across control bytes, keys and
                                        // counts, so index = group * 8 + slot addresses all three.
                                        int index = (group << 3) + slot;
                                        int labelId = keys[index];
                                        if (counts[index] >= threshold) {
                                            // The label added is the best-scoring one stored for
                                            // that id.
                                            pooledLabels.add(sparseArray.get(labelId));
                                        }
                                    }
                                    // Shifting by eight moves the next slot's control byte into
                                    // the low position.
                                    word >>= 8;
                                }
                                // Only the last group reads fewer than eight slots, so this ends
                                // the scan.
                                if (slots != 8) {
                                    break;
                                }
                            }
                            if (group == lastGroup) {
                                break;
                            }
                            group++;
                        }
                    }
                    // Labels come out in the map's slot order, not by score. When none passes the
                    // threshold, a new empty array is returned.
                    return !pooledLabels.isEmpty() ? (ClassifierResult.ClassifierLabel[]) pooledLabels.toArray(new ClassifierResult.ClassifierLabel[0]) : new ClassifierResult.ClassifierLabel[0];
                } finally {
                    ObjectPools.recycleList(pooledLabels);
                }
            }
            default: {
                ThumbnailManagerImpl impl = (ThumbnailManagerImpl) owner;
                ThumbnailRequestKey requestKey = (ThumbnailRequestKey) payload;
                AssetFileDescriptor descriptor = (AssetFileDescriptor) input;
                Unit result = Unit.INSTANCE;
                Trace.beginSection("TM decode large video thumb");
                Throwable error = null;
                try {
                    // A request that is already cancelled fails before the retriever is opened.
                    if (ThumbnailManagerImpl.isRequestCancelled(impl, requestKey)) {
                        throw new OperationCanceledException();
                    }
                    impl.getName();
                    ArrayList frames = new ArrayList<>();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    MediaInfo2 mediaInfo;
                    try {
                        retriever.setDataSource(descriptor.getFileDescriptor());
                        mediaInfo = (ExtendedMediaInfo2) subject;
                        // A single frame is taken at time 0 with option 2,
                        // MediaMetadataRetriever's closest-sync-frame mode.
                        if (frameCount <= 1) {
                            Trace.beginSection("TM extract video frame");
                            Bitmap frameAtTime;
                            try {
                                frameAtTime = retriever.getFrameAtTime(0L, 2);
                            } finally {
                                Trace.endSection();
                            }
                            if (frameAtTime != null) {
                                frames.add(new SizedBitmap(ThumbnailSize.EMBEDDED, frameAtTime,
                                        BitmapUtils.describe(frameAtTime), 0L));
                            }
                        } else {
                            String sectionName = "decodeVideoThumbnailCore overview[" + mediaInfo.getKey().getId() + "]";
                            Trace.beginSection(sectionName);
                            try {
                                // Metadata key 9 is the duration in milliseconds. A missing or
                                // shorter duration is raised to 1000 ms.
                                String durationText = retriever.extractMetadata(9);
                                int duration = Math.max(1000, durationText != null ? Integer.parseInt(durationText) : 0);
                                for (int i = 0; i < frameCount; i++) {
                                    // Frames are spread evenly from 0 to the full duration,
                                    // inclusive. A duration of 10000 ms with frameCount 5 gives a
                                    // step of 2500 and times 0, 2500, 5000, 7500 and 10000 ms,
                                    // which the call below scales to microseconds.
                                    long timeMs = MathUtil.toLong((float) duration / (frameCount - 1) * i);
                                    Trace.beginSection("TM extract video frame");
                                    Bitmap frameAtTime;
                                    try {
                                        frameAtTime = retriever.getFrameAtTime(1000L * timeMs, 2);
                                    } finally {
                                        Trace.endSection();
                                    }
                                    // Frames the retriever cannot produce are skipped, so the list
                                    // can hold fewer than frameCount entries.
                                    if (frameAtTime != null) {
                                        frames.add(new SizedBitmap(ThumbnailSize.EMBEDDED, frameAtTime,
                                                BitmapUtils.describe(frameAtTime), timeMs));
                                    }
                                    // Cancellation is rechecked after each frame.
                                    if (ThumbnailManagerImpl.isRequestCancelled(impl, requestKey)) {
                                        impl.getName();
                                        throw new OperationCanceledException();
                                    }
                                }
                            } finally {
                                Trace.endSection();
                            }
                        }
                    } catch (Throwable t) {
                        ResourceCloser.closeFinally(retriever, t);
                        throw t;
                    }
                    retriever.close();
                    // Having no frames at all is logged as an error and thrown, so the outer catch
                    // fails every waiting callback.
                    if (frames.isEmpty()) {
                        String tag = TaskUtils.galleryTag(impl.getName());
                        String message = "decodeVideoThumbnailCore, unable to decode frames from video " + mediaInfo.getKey();
                        Log.println(6, tag, message);
                        throw new RuntimeException("Unable to decode frames from video " + mediaInfo.getKey() + ".");
                    }
                    impl.getName();
                    // The key records the EMBEDDED size and the requested frameCount, even when
                    // fewer frames were decoded.
                    MultiBitmapThumbnail thumbnail = new MultiBitmapThumbnail(
                            impl.buildThumbnailKey(mediaInfo, ThumbnailSize.EMBEDDED, frameCount), frames, ThumbnailSource.MEDIA);
                    OwnerTrackingLock requestLock = impl.decodeLock;
                    if (requestLock != null) {
                        requestLock.lock();
                    } else if (!requestLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                        Trace.beginSection("acquire lock");
                        try {
                            requestLock.lock();
                        } finally {
                            Trace.endSection();
                        }
                    }
                    PlainList callbacks;
                    try {
                        // The waiting list is removed while decodeLock is held, and its callbacks
                        // run only after the lock is released.
                        callbacks = (PlainList) impl.pendingCallbacks.remove(requestKey);
                    } finally {
                        requestLock.unlock();
                    }
                    // When no callback was waiting, the task returns null instead of Unit.
                    if (callbacks != null) {
                        Iterator iterator = callbacks.iterator();
                        while (iterator.hasNext()) {
                            ((TaskContext) iterator.next()).setResult(thumbnail);
                        }
                        ObjectPools.recycleList(callbacks);
                    } else {
                        result = null;
                    }
                } catch (Throwable t) {
                    error = t;
                }
                // The error path takes the waiting list the same way. A cancellation cancels each
                // callback, and any other error fails each callback with that error.
                if (error != null) {
                    try {
                        OwnerTrackingLock requestLock = impl.decodeLock;
                        if (requestLock != null) {
                            requestLock.lock();
                        } else if (!requestLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                            Trace.beginSection("acquire lock");
                            try {
                                requestLock.lock();
                            } finally {
                                Trace.endSection();
                            }
                        }
                        PlainList callbacks;
                        try {
                            callbacks = (PlainList) impl.pendingCallbacks.remove(requestKey);
                        } finally {
                            requestLock.unlock();
                        }
                        if (callbacks != null) {
                            Iterator iterator = callbacks.iterator();
                            if (error instanceof OperationCanceledException) {
                                while (iterator.hasNext()) {
                                    ((TaskContext) iterator.next()).cancel();
                                }
                            } else {
                                while (iterator.hasNext()) {
                                    ((TaskContext) iterator.next()).fail(error);
                                }
                            }
                            ObjectPools.recycleList(callbacks);
                        } else {
                            result = null;
                        }
                    } catch (Throwable t) {
                        // If delivering the error throws, the trace section is closed before the
                        // exception propagates.
                        Trace.endSection();
                        throw sneakyThrow(t);
                    }
                }
                // Closes the decode trace section on both the success path and the handled-error
                // path.
                Trace.endSection();
                return result;
            }
        }
    }

    /**
     * The unchecked cast to T lets any Throwable leave invoke without being declared. The return
     * type only allows callers to write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
