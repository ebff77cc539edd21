/*
 * Runs one of eight deferred media operations as a Kotlin Function0, picked by kind, with the four
 * untyped fields cast differently in each case. The cases extract metadata, open a media file
 * descriptor, build media info for a synchronized URI, mark a media-store item visible, find the
 * first task result that maps to a known media entry, classify a bitmap, and post a thumbnail
 * release to the manager's handler. Cases 0, 1, 3 and 5 check a cancellation token or source
 * before doing any work, and cases 0, 3 and 5 wrap their work in a trace section that is ended in
 * finally. The synchronize case logs failures and posts a follow-up; the other cases that fail
 * throw.
 */
package app.media2;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;

import app.collection.CollectionTracking;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.protobuf.ObjectPools;
import app.lazy.LazyPreferences;
import app.core.UnexpectedFragmentException;
import kotlin.Unit;
import app.dispatch.GalleryActionRunnable;
import kotlin.jvm.functions.Function0;
import app.gallery.filter.TaskContinuation;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;
import app.task.TaskPriority;
import kotlin.text.StringsKt;

import com.taltato.gallery.media.AbstractMediaSource;
import com.taltato.gallery.media.GeneralMediaSource;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.BeldatecMediaContentSceneAnalyzer;
import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaTask2 implements Function0 {
    /**
     * Picks the case in invoke; the other four fields mean different things in each case, so they
     * must match the casts of the chosen case.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final Object argument;

    /**
     * Used for the thumbnail-release kinds (6 and default): the media goes to payload, the context
     * to extra and the request key to argument; the size argument is not stored.
     */
    public MediaTask2(ThumbnailManagerImpl manager, MediaInfo2 mediaInfo, ThumbnailSize spec, TaskContext context,
            ThumbnailRequestKey requestKey, int i) {
        this.kind = i;
        this.owner = manager;
        this.payload = mediaInfo;
        this.extra = context;
        this.argument = requestKey;
    }

    public MediaTask2(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
        this.extra = obj3;
        this.argument = obj4;
    }

    /**
     * The mapping differs from the generic constructor: p1 goes to extra, p2 to argument and the
     * string p3 to payload.
     */
    public MediaTask2(Object p0, Object p1, Comparable<?> p2, String p3, int p4) {
        this.kind = p4;
        this.owner = p0;
        this.extra = p1;
        this.argument = p2;
        this.payload = p3;
    }

    @Override
    public final Object invoke() {
        // Returned by the cases that produce no value.
        Unit unit = Unit.INSTANCE;
        // Starts false so that case 3 treats a null or thrown update result as failure.
        boolean visible = false;
        // The kind selects which deferred media operation this task runs.
        switch (this.kind) {
            case 0: {
                MediaInfo2 mediaInfo2 = (MediaInfo2) this.extra;
                CancellationToken token = (CancellationToken) this.owner;
                // Cancellation is checked before the trace section opens, so a cancelled task
                // never starts one.
                token.throwIfCancelled();
                String idName = (String) this.payload;
                int length = idName.length();
                String shortName;
                // Long names are cut to their last 32 characters for the trace section.
                if (length <= 32) {
                    shortName = idName;
                } else {
                    // For a 40-character name, substring(8, 40) keeps the last 32 characters, so
                    // with the two-dot prefix the label is 34 characters long.
                    shortName = "..".concat(idName.substring(length - 32, length));
                }
                String sectionName = "AMS extract metadata [" + shortName + "]";
                // Ended in the finally below, so the section closes on return and on throw alike.
                Trace.beginSection(sectionName);
                try {
                    AbstractMediaSource source = (AbstractMediaSource) this.argument;
                    if (mediaInfo2 instanceof ExtendedMediaInfo) {
                        String galleryTag = LogConfig.TAG;
                        // Priority 3 is Log.DEBUG; the wording names photo, video or generic media
                        // according to the runtime type of the info.
                        Log.println(3, TaskUtils.galleryTag(source.getName()),
                                "extractMediaMetadataAsync, start extracting metadata from photo ".concat(idName));
                    } else if (mediaInfo2 instanceof VideoMediaInfo) {
                        String galleryTag = LogConfig.TAG;
                        Log.println(3, TaskUtils.galleryTag(source.getName()),
                                "extractMediaMetadataAsync, start extracting metadata from video ".concat(idName));
                    } else {
                        String galleryTag = LogConfig.TAG;
                        Log.println(3, TaskUtils.galleryTag(source.getName()),
                                "extractMediaMetadataAsync, start extracting metadata of media ".concat(idName));
                    }
                    // If the source returns null, empty edit parameters keyed by the media key are
                    // used instead; an info of neither handled type raises
                    // UnexpectedFragmentException.
                    MediaKeyHolder metadata = source.extractMetadata(mediaInfo2, token);
                    if (metadata == null) {
                        if (mediaInfo2 instanceof ExtendedMediaInfo) {
                            MediaKey key = mediaInfo2.getKey();
                            metadata = new VideoEditParameters(key);
                        } else {
                            if (!(mediaInfo2 instanceof VideoMediaInfo)) {
                                throw new UnexpectedFragmentException(
                                        "Unsupported media type: " + mediaInfo2.getClass().getSimpleName() + ".");
                            }
                            MediaKey key = mediaInfo2.getKey();
                            metadata = new ImageEditParameters(key);
                        }
                    }
                    String galleryTag = LogConfig.TAG;
                    Log.println(3, TaskUtils.galleryTag(source.getName()),
                            "extractMediaMetadataAsync, complete extracting metadata from media ".concat(idName));
                    return metadata;
                } finally {
                    Trace.endSection();
                }
            }
            case 1: {
                LazyPreferences syncExecutor = GeneralMediaSource.sharedSyncExecutor;
                ((CancellationToken) this.owner).throwIfCancelled();
                Uri uri = (Uri) this.argument;
                ProviderOperation providerOperation = new ProviderOperation(uri, 0);
                GeneralMediaSource source = (GeneralMediaSource) this.extra;
                // Callers get either a descriptor or an exception: a null from the provider is
                // logged at error priority (6) and turned into a RuntimeException.
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) source.runWithProvider(uri, providerOperation);
                if (assetFileDescriptor == null) {
                    String galleryTag = LogConfig.TAG;
                    String mediaName = (String) this.payload;
                    Log.println(6, TaskUtils.galleryTag(source.getName()),
                            "openMediaFileAsync, unable to open file of media " + mediaName);
                    throw new RuntimeException("Unable to open file of media " + mediaName + ".");
                }
                return assetFileDescriptor;
            }
            case 2: {
                GeneralMediaSource mediaItemBase = (GeneralMediaSource) this.owner;
                Uri uri = (Uri) this.extra;
                String component = (String) this.payload;
                LazyPreferences syncExecutor = GeneralMediaSource.sharedSyncExecutor;
                try {
                    // The type comes from the content resolver; with no MIME type the task logs
                    // and ends without creating any media info.
                    String type = mediaItemBase.requireApplication().getContentResolver().getType(uri);
                    if (type == null) {
                        String galleryTag = LogConfig.TAG;
                        Log.println(6, TaskUtils.galleryTag(mediaItemBase.getName()),
                                "synchronize, unable to get MIME type of " + component);
                        return unit;
                    }
                    MediaItemBase mediaInfo;
                    // The prefix checks are case-sensitive (ignoreCase is false). An "image/" type
                    // builds a plain info, a "video/" type builds a VideoMediaItem with fixed
                    // defaults plus a provider continuation, and any other type is logged and
                    // dropped.
                    if (StringsKt.startsWith(type, "image/", false)) {
                        mediaInfo = mediaItemBase.createMediaInfo(uri, type);
                    } else {
                        if (!StringsKt.startsWith(type, "video/", false)) {
                            String galleryTag = LogConfig.TAG;
                            Log.println(6, TaskUtils.galleryTag(mediaItemBase.getName()),
                                    "synchronize, unsupported MIME type of " + component + ": " + type);
                            return unit;
                        }
                        VideoMediaItem forVideo = new VideoMediaItem(uri, type);
                        mediaInfo = forVideo;
                        forVideo.flagged = true;
                        forVideo.frameRate = 1.0f;
                        forVideo.loadState = HdrType.NONE;
                        mediaItemBase.runWithProvider(uri, new TaskContinuation(mediaItemBase, uri, mediaInfo, 8));
                    }
                    String galleryTag = LogConfig.TAG;
                    Log.println(3, TaskUtils.galleryTag(mediaItemBase.getName()),
                            "synchronize, information of media " + component + " created");
                    Handler handler = mediaItemBase.handler;
                    TaskPriority priority = (TaskPriority) this.argument;
                    // HIGH priority puts the follow-up at the front of the handler queue with kind
                    // 0; any other priority queues it normally with kind 1.
                    if (priority == TaskPriority.HIGH) {
                        handler.postAtFrontOfQueue(new MediaRemovalTask(mediaItemBase, component, mediaInfo, 0));
                        return unit;
                    }
                    handler.post(new MediaRemovalTask(mediaItemBase, component, mediaInfo, 1));
                    return unit;
                } catch (Throwable th) {
                    String galleryTag = LogConfig.TAG;
                    Log.e(TaskUtils.galleryTag(mediaItemBase.getName()), "synchronize, failed to synchronize " + component, th);
                    mediaItemBase.handler.post(new GalleryActionRunnable(10, mediaItemBase, component));
                    return unit;
                }
            }
            case 3: {
                MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.extra;
                BaseMediaInfo mediaInfo3 = (BaseMediaInfo) this.argument;
                CancellationToken cancellationToken = (CancellationToken) this.owner;
                cancellationToken.throwIfCancelled();
                String mediaKey = (String) this.payload;
                String str7 = "MSMS set visible on media " + mediaKey;
                Trace.beginSection(str7);
                try {
                    // A null return means the media store could not be reached, which is logged
                    // and leaves visible false.
                    Boolean updated = (Boolean) mediaStoreMediaSource.queryWithUri(
                            new TaskContinuation(cancellationToken, mediaInfo3, mediaKey, 16));
                    if (updated != null) {
                        visible = updated;
                    } else {
                        String galleryTag = LogConfig.TAG;
                        Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                                "completeEditingMediaAsyncImpl, unable to access media store");
                    }
                } catch (Throwable th) {
                    // A failed update leaves the media reported as not visible.
                }
                // Only a true result counts as success; that path ends the trace section and
                // returns early.
                if (visible) {
                    Trace.endSection();
                    return unit;
                }
                // The failure is thrown inside try so the finally still ends the trace section.
                try {
                    String galleryTag = LogConfig.TAG;
                    Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                            "completeEditingMediaAsyncImpl, failed to update media store for setting visible on media");
                    throw new RuntimeException("Failed to update media store for setting visible on media.");
                } finally {
                    Trace.endSection();
                }
            }
            case 4: {
                // Checks tasks in order and returns the first result that is MediaItemDetails with
                // a key present in the source's media table; other results and unknown keys are
                // skipped.
                PlainList tasks = (PlainList) this.owner;
                Iterator iterator = tasks.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    Object result = ((Task) next).getResult();
                    MediaItemDetails candidate;
                    if (result instanceof MediaItemDetails) {
                        candidate = (MediaItemDetails) result;
                    } else {
                        candidate = null;
                    }
                    if (candidate != null) {
                        MediaInfo2 mediaInfo = (MediaInfo2) ((MediaStoreMediaSource) this.argument).mediaTable.get(candidate.key);
                        if (mediaInfo != null) {
                            AtomicLong idCounter = CollectionTracking.idCounter;
                            // The task list goes back to the object pool before the match is
                            // returned.
                            ObjectPools.recycleList(tasks);
                            return mediaInfo;
                        }
                    }
                }
                // Reached when no task yields a known entry, including an empty list; the miss is
                // logged and thrown as a RuntimeException.
                String galleryTag7 = LogConfig.TAG;
                String mediaName = (String) this.payload;
                String hiddenKey = (String) this.extra;
                Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"),
                        "setDrareViaAsyncImpl, media " + mediaName + " not found after " + hiddenKey);
                throw new RuntimeException("Media " + mediaName + " not found after " + hiddenKey + ".");
            }
            case 5: {
                MediaInfo2 mediaItem = (MediaInfo2) this.extra;
                Bitmap bitmap = (Bitmap) this.argument;
                LazyPreferences sharedPool = BeldatecMediaContentSceneAnalyzer.sharedPool;
                ((CancellationSource) this.owner).throwIfCancelled();
                BeldatecMediaContentSceneAnalyzer analyzer = (BeldatecMediaContentSceneAnalyzer) this.payload;
                // If classifier setup fails, the RuntimeException held by the shared pool is
                // thrown and no classification runs.
                if (!analyzer.initializeClassifiers()) {
                    throw (RuntimeException) BeldatecMediaContentSceneAnalyzer.sharedPool.get();
                }
                Trace.beginSection("TMCSA classify photo");
                try {
                    return analyzer.classifyFrame(mediaItem, bitmap, 0);
                } finally {
                    Trace.endSection();
                }
            }
            case 6: {
                List thumbnailKeys = ThumbnailManagerImpl.tmTdcKeys;
                String str9 = LogConfig.TAG;
                ThumbnailManagerImpl manager = (ThumbnailManagerImpl) this.owner;
                manager.getName();
                Handler handler = manager.handler;
                ThumbnailRequestKey requestKey = (ThumbnailRequestKey) this.argument;
                ExtendedMediaInfo mediaInfo = (ExtendedMediaInfo) this.payload;
                TaskContext context = (TaskContext) this.extra;
                // The release runs on the manager's handler, not the calling thread; this case
                // posts kind 1 for an ExtendedMediaInfo, and the default case posts kind 0 for an
                // ExtendedMediaInfo2.
                handler.post(new ThumbnailReleaseTask(manager, context, requestKey, mediaInfo, 1));
                return unit;
            }
            default: {
                List thumbnailKeys = ThumbnailManagerImpl.tmTdcKeys;
                String name8 = LogConfig.TAG;
                ThumbnailManagerImpl manager = (ThumbnailManagerImpl) this.owner;
                manager.getName();
                Handler handler = manager.handler;
                ThumbnailRequestKey requestKey = (ThumbnailRequestKey) this.argument;
                ExtendedMediaInfo2 mediaInfo = (ExtendedMediaInfo2) this.payload;
                TaskContext context = (TaskContext) this.extra;
                handler.post(new ThumbnailReleaseTask(manager, context, requestKey, mediaInfo, 0));
                return unit;
            }
        }
    }
}
