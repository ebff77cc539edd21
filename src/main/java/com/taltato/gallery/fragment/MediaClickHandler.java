/*
 * Runs when a thumbnail task finishes, with the Task as argument and the media fixed at
 * construction. A null task result is ignored in every mode, and Unit is returned in every case.
 * Mode 0 takes the cache from the grid fragment's view model. The other modes pick their message
 * from the filmstrip fragment's layout-ready property, and they only write it while debug logging
 * is enabled.
 */
package com.taltato.gallery.fragment;

import android.util.Log;

import com.taltato.gallery.lifecycle.MediaGridViewModel;

import app.collection.TaskUtils;
import app.collection.LogConfig;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaThumbnailCache;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import app.task.Task;

/**
 * Handles a decoded thumbnail of a clicked media: mode 0 stores it in the grid's thumbnail cache,
 * other modes log whether it arrived before or after the media transition.
 */
public final class MediaClickHandler implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final MediaGridFragment fragment;
    /**
     * The media whose thumbnail was requested; it is paired with the result when caching and
     * supplies the key when logging.
     */
    public final MediaInfo2 item;

    public MediaClickHandler(MediaGridFragment fragment, MediaInfo2 item, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MediaInfo2 info = this.item;
        MediaGridFragment fragment = this.fragment;
        // The argument must be a Task; both branches read its result, which is null when nothing
        // was decoded.
        Task task = (Task) obj;
        switch (this.mode) {
            case 0:
                ThumbnailSource2 source = (ThumbnailSource2) task.getResult();
                if (source != null) {
                    MediaGridViewModel viewModel = (MediaGridViewModel) fragment.viewModel;
                    // With no view model or no cache the thumbnail is dropped without any log.
                    MediaThumbnailCache thumbnailCache = viewModel != null ? viewModel.thumbnailCache : null;
                    if (thumbnailCache != null) {
                        // The return value of matches is not used; only the call itself matters
                        // here.
                        thumbnailCache.matches(info, source);
                    }
                }
                return unit;
            default:
                ThumbnailSource2 source2 = (ThumbnailSource2) task.getResult();
                if (source2 != null) {
                    MediaFragment filmstripFragment = fragment.filmstripFragment;
                    String message = "null";
                    // A missing filmstrip fragment is treated like one whose layout is not ready,
                    // so the thumbnail is reported as decoded before the transition started.
                    if (filmstripFragment == null || !((Boolean) filmstripFragment.getPropertyValue(Fragment.layoutReadyProperty)).booleanValue()) {
                        String logTag = fragment.getLogTag();
                        // When debug logging is off nothing is formatted or written in this
                        // branch.
                        if (LogConfig.debugEnabled) {
                            String galleryTag = TaskUtils.galleryTag(logTag);
                            ThumbnailSize size = source2.getSource();
                            MediaKey key = info.getKey();
                            String text = "onMediaClick, " + size + " thumbnail of media " + key
                                    + " decoded before starting of media transitioning";
                            if (text != null) {
                                String str = text.toString();
                                if (str != null) {
                                    message = str;
                                }
                            }
                            // Priority 2 is Log.VERBOSE.
                            Log.println(2, galleryTag, message);
                        }
                    } else {
                        String logTag2 = fragment.getLogTag();
                        if (LogConfig.debugEnabled) {
                            String galleryTag = TaskUtils.galleryTag(logTag2);
                            ThumbnailSize size = source2.getSource();
                            MediaKey key = info.getKey();
                            String text = "onMediaClick, " + size + " thumbnail of media " + key
                                    + " decoded after completion of media transitioning";
                            if (text != null) {
                                String str = text.toString();
                                if (str != null) {
                                    message = str;
                                }
                            }
                            Log.println(2, galleryTag, message);
                        }
                    }
                }
                return unit;
        }
    }
}
