/*
 * Packs several deferred media jobs into one Function0, picked by kind and run with the captured
 * first, second and value fields. The jobs are: a pending media deletion, a write-permission check
 * on a media URI, posting a permission request, and building the thumbnail disk cache's LRU queue.
 * Two more jobs cancel a permission request and hand a freshly decoded video frame to live video
 * views. The two four-argument constructors differ only in argument order, while the
 * three-argument one leaves value at zero. Every kind without its own case, 4 and 5 included,
 * takes the frame branch, which reads its frame from TaskUtils.currentTask().
 */
package app.gallery.filter;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.naming.NameGenerator;
import app.gallery.ui.VideoView;
import app.media2.FileSnapshot;
import app.media2.MediaInfo2;
import app.media2.BaseMediaInfo;
import app.media2.MediaKey;
import app.media2.PlayerState;
import app.media2.ThumbnailDiskCache;
import app.media2.ThumbnailSize;
import app.media2.VideoPlayer;
import app.protobuf.FileUtils;
import app.task.Task;
import app.task.TaskContext;
import app.util.StringFormatter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Trace;
import android.util.Log;
import android.widget.ImageView;

import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.media.MediaStoreMediaSource;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class MediaTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    /**
     * Holds the number passed to performDeleteMedia (kind 0), the media identifier written to the
     * log (kind 1), or the number handed to PermissionRequestTask (kind 2). Kind 3 uses it as the
     * cache's byte limit, and the default branch as the frame position.
     */
    public final long value;
    public final Object first;
    public final Object second;

    public MediaTask(Object obj, long j, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.value = j;
        this.second = obj2;
    }

    public MediaTask(Object obj, Object obj2, long j, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.value = j;
    }

    /** Kind 6: the cancellation callback of a media store permission request (first: the source, second: its task). */
    public MediaTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.value = 0L;
    }

    @Override
    public final Object invoke() {
        // Stays false when the permission check throws, so kind 1 reports no permission on error.
        boolean zA = false;
        switch (this.kind) {
            case 0:
                MediaViewModel mediaViewModel = (MediaViewModel) this.first;
                app.protobuf.Preconditions.y(mediaViewModel);
                app.util.StringFormatter.log(mediaViewModel, 5, "deleteMediaLater, perform pending media deletion");
                // When performDeleteMedia returns false, the deleting flag is cleared here; when
                // it returns true, the flag stays set.
                if (!mediaViewModel.performDeleteMedia((Iterable) this.second, this.value)) {
                    mediaViewModel.setProperty(MediaViewModel.IS_DELETING_MEDIA, Boolean.FALSE);
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.first;
                MediaInfo2 mediaInfo2 = (BaseMediaInfo) this.second;
                try {
                    Context contextRequireApplication = mediaStoreMediaSource.requireApplication();
                    Uri uri2 = mediaInfo2.getUri();
                    int iMyPid = android.os.Process.myPid();
                    int iMyUid = android.os.Process.myUid();
                    // Mode 2 is Intent.FLAG_GRANT_WRITE_URI_PERMISSION and 0 is
                    // PackageManager.PERMISSION_GRANTED, so the result is true only when this
                    // process already holds write access to the URI.
                    zA = contextRequireApplication.checkUriPermission(uri2, iMyPid, iMyUid, 2) == 0;
                } catch (Throwable th) {
                    Log.e(TaskUtils.galleryTag("MediaStoreMediaSource"), "requestWriteMediaPermissionAsync, error occurred while checking permission of media " + this.value, th);
                }
                return Boolean.valueOf(zA);
            case 2:
                MediaStoreMediaSource mediaStoreMediaSource2 = (MediaStoreMediaSource) this.first;
                // Kind 2 does no work itself: it posts a PermissionRequestTask to the source's
                // handler, which runs it later on that handler's thread.
                mediaStoreMediaSource2.handler.post(new PermissionRequestTask(mediaStoreMediaSource2, this.value, (TaskContext) this.second));
                return kotlin.Unit.INSTANCE;
            case 3:
                ThumbnailDiskCache thumbnailDiskCache = (ThumbnailDiskCache) this.first;
                long j = this.value;
                ThumbnailSize thumbnailSize = (ThumbnailSize) this.second;
                // The trace section brackets the whole queue build; the finally block ends it on
                // every exit, breaks and exceptions included.
                Trace.beginSection("STQ build queue");
                try {
                    Log.println(5, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Start building queue, directory: " + thumbnailDiskCache.directory);
                    // With no cache directory there is nothing to list. The code tries to create
                    // the directory, logs the outcome, and sets interrupted without queueing
                    // anything.
                    if (!thumbnailDiskCache.dir.exists()) {
                        try {
                            Log.println(5, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Create directory");
                            if (thumbnailDiskCache.dir.mkdirs()) {
                                Log.println(3, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Directory created: " + thumbnailDiskCache.directory);
                            } else {
                                Log.println(6, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Unable to create directory: " + thumbnailDiskCache.directory);
                            }
                        } catch (Throwable th2) {
                            Log.e(TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Unable to create directory: " + thumbnailDiskCache.directory, th2);
                        }
                        thumbnailDiskCache.interrupted = true;
                    } else {
                        ArrayList arrayList = new ArrayList();
                        Log.println(3, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Start listing files of cached thumbnails");
                        // collectFiles fills arrayList with the cached files. If interrupted is
                        // set by then, nothing is sorted, queued or deleted.
                        ThumbnailDiskCache.collectFiles(thumbnailDiskCache, thumbnailSize, thumbnailDiskCache.dir, arrayList);
                        if (thumbnailDiskCache.interrupted) {
                            Log.println(5, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Queue building has been interrupted");
                        } else {
                            // The list is sorted with ThumbnailDiskCache.POOL as comparator, and
                            // that order decides which files are queued first and which fall past
                            // the limit.
                            kotlin.collections.CollectionsKt.sortWith(arrayList, ThumbnailDiskCache.POOL);
                            int size = arrayList.size();
                            Log.println(3, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Number of files of cached thumbnails: " + size);
                            if (size > 0) {
                                Log.println(3, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Start building queue");
                                int i2 = 0;
                                // Files are queued until the size limit is reached; the rest are deleted afterwards.
                                while (true) {
                                    if (i2 < size) {
                                        // Interruption is only checked when running inside a task;
                                        // outside one, the loop always runs on to the limit.
                                        if (TaskUtils.isInTask()) {
                                            if (thumbnailDiskCache.interrupted) {
                                                Log.println(5, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Queue building has been interrupted");
                                                // This break leaves the whole while loop, so neither
                                                // the timestamp update nor the deletion of extra
                                                // files happens.
                                                break;
                                            }
                                        }
                                        Object obj = arrayList.get(i2);
                                        app.protobuf.Preconditions.f(obj, "get(...)");
                                        File file2 = (File) obj;
                                        Long lLength;
                                        try {
                                            lLength = file2.length();
                                        } catch (Throwable th3) {
                                            Log.e(TaskUtils.galleryTag("File"), StringFormatter.concat("length, failed to get size of file '", file2.getAbsolutePath(), "'"), th3);
                                            lLength = null;
                                        }
                                        // A file whose size cannot be read is deleted instead of
                                        // being queued.
                                        if (lLength == null) {
                                            FileUtils.deleteFile(file2);
                                            continue;
                                        }
                                        // Files are admitted while the running total stays within
                                        // j. With j = 100 and sizes 40, 50 and 30, the first two
                                        // are queued (total 90). The third would reach 120, so the
                                        // loop stops there, and that file and every later one are
                                        // deleted.
                                        if (thumbnailDiskCache.totalBytes + lLength <= j) {
                                            // A path already in entriesByPath is skipped without
                                            // adding its size, so it is not counted twice.
                                            if (!thumbnailDiskCache.entriesByPath.containsKey(file2.getAbsolutePath())) {
                                                FileSnapshot cacheEntry = new FileSnapshot(file2);
                                                thumbnailDiskCache.entriesByPath.put(file2.getAbsolutePath(), cacheEntry);
                                                thumbnailDiskCache.totalBytes += lLength;
                                                // Each new FileSnapshot is appended at the tail of
                                                // the doubly linked list, and the first one also
                                                // becomes the head.
                                                if (thumbnailDiskCache.lruHead == null) {
                                                    thumbnailDiskCache.lruHead = cacheEntry;
                                                }
                                                FileSnapshot lruTail = thumbnailDiskCache.lruTail;
                                                if (lruTail != null) {
                                                    lruTail.next = cacheEntry;
                                                    cacheEntry.previous = thumbnailDiskCache.lruTail;
                                                }
                                                thumbnailDiskCache.lruTail = cacheEntry;
                                            }
                                            i2++;
                                            continue;
                                        }
                                    }
                                    // nextTimestamp is raised past the head entry's lastModified:
                                    // a nextTimestamp of 5 with a head lastModified of 9 gives 10.
                                    long nextTimestamp = thumbnailDiskCache.nextTimestamp;
                                    FileSnapshot lruHead = thumbnailDiskCache.lruHead;
                                    if (lruHead != null) {
                                        app.protobuf.Preconditions.d(lruHead);
                                        thumbnailDiskCache.nextTimestamp = Math.max(nextTimestamp, lruHead.lastModified) + 1L;
                                    }
                                    int i3 = 0;
                                    // Everything from the stopping index onward is deleted, and i3
                                    // counts only the deletions that deleteFile reports as done.
                                    for (; i2 < size; i2++) {
                                        Object obj2 = arrayList.get(i2);
                                        app.protobuf.Preconditions.f(obj2, "get(...)");
                                        if (FileUtils.deleteFile((File) obj2)) {
                                            i3++;
                                        }
                                    }
                                    if (i3 > 0) {
                                        Log.println(5, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Deleted " + i3 + " extra files");
                                    }
                                    Log.println(5, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Complete building queue, file count: " + thumbnailDiskCache.entriesByPath.size() + ", data size: " + NameGenerator.formatSize(thumbnailDiskCache.totalBytes) + "/" + thumbnailDiskCache.sizeText);
                                    // interrupted is set here as on every other path that finishes
                                    // the build.
                                    thumbnailDiskCache.interrupted = true;
                                    break;
                                }
                            } else {
                                Log.println(5, TaskUtils.galleryTag(thumbnailDiskCache.logTag), "[" + thumbnailSize + "] Complete building queue, file count: 0");
                                thumbnailDiskCache.interrupted = true;
                            }
                        }
                    }
                } finally {
                    Trace.endSection();
                }
                return kotlin.Unit.INSTANCE;
            case 6:
                // The request's token was cancelled: its waiting task context leaves the queue.
                MediaStoreMediaSource.cancelPermissionRequest((MediaStoreMediaSource) this.first, (Task) this.second);
                return kotlin.Unit.INSTANCE;
            default:
                // The frame branch reads the current task's result. A non-null result is taken as
                // the frame Bitmap and stored in VideoView's static cache together with its
                // position and key.
                Task task = TaskUtils.currentTask();
                Object result;
                if (task != null && (result = task.getResult()) != null) {
                    VideoView.cachedFrame = (Bitmap) result;
                    long j3 = VideoView.cachedFramePosition = this.value;
                    MediaKey mediaKey = (MediaKey) this.second;
                    VideoView.cachedFrameKey = mediaKey;
                    PlainList plainList = VideoView.instances;
                    // Walking from the end lets cleared weak references be removed by index
                    // without shifting the entries not yet visited.
                    for (int i4 = plainList.size() - 1; -1 < i4; i4--) {
                        VideoView videoView = (VideoView) ((WeakReference) plainList.get(i4)).get();
                        if (videoView != null) {
                            if (LogConfig.debugEnabled) {
                                Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoFrameCached, [" + videoView.instanceId + "] video: " + mediaKey + ", position: " + j3);
                            }
                            MediaInfo2 mediaInfo22 = videoView.videoInfo;
                            if (mediaInfo22 != null) {
                                // Only a view whose media key equals the cached frame's key
                                // reacts; the other views just log and skip it.
                                if (!app.protobuf.Preconditions.a(mediaInfo22.getKey(), mediaKey)) {
                                    if (LogConfig.debugEnabled) {
                                        Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoFrameCached, ignore");
                                    }
                                } else {
                                    videoView.updateThumbnail();
                                    VideoPlayer videoPlayer = videoView.player;
                                    // The thumbnail is shown only when there is no player or the
                                    // player is not PREPARED, and only if the thumbnail is hidden
                                    // but already has a drawable.
                                    if (videoPlayer == null || videoPlayer.state != PlayerState.PREPARED) {
                                        ImageView imageView = videoView.thumbnailView;
                                        // 0 is View.VISIBLE.
                                        if (imageView.getVisibility() != 0 && imageView.getDrawable() != null) {
                                            if (LogConfig.debugEnabled) {
                                                Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoFrameCached, show thumbnail");
                                            }
                                            imageView.setVisibility(0);
                                            // The contentRendered flag lets this path notify the
                                            // listener only the first time it shows a thumbnail
                                            // for the view.
                                            if (!videoView.contentRendered) {
                                                Log.println(5, TaskUtils.galleryTag("VideoView"), "onVideoFrameCached, content rendered");
                                                videoView.contentRendered = true;
                                                kotlin.jvm.functions.Function1 listener = videoView.contentRenderedListener;
                                                if (listener != null) {
                                                    listener.invoke(videoView);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (LogConfig.debugEnabled) {
                                Log.println(2, TaskUtils.galleryTag("VideoView"), "onVideoFrameCached, ignore");
                            }
                        } else {
                            app.protobuf.Preconditions.d(plainList.remove(i4));
                        }
                    }
                } else {
                    // With no current task or a null result, frameCachePending is set and the
                    // failure is logged; no view is touched.
                    VideoView.frameCachePending = true;
                    Log.println(5, TaskUtils.galleryTag("VideoView"), StringFormatter.concat("cacheVideoFrame, [", ((VideoView) this.first).instanceId, "] failed to get video frame"));
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
