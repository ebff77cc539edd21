/*
 * Handles the finished thumbnail-decode task that follows a grid item click, swapping the decoded
 * bitmap into the media transition view while that media is still the transition target. Two
 * callback types share one BooleanRef. Type 0 applies its result only while the flag is false and
 * never sets it. Every other type sets the flag on a non-null result and then applies it, so type
 * 0 results arriving later are ignored. When the media is no longer the transition target, the
 * result is only logged, with a message chosen by whether the filmstrip fragment reports its
 * layout as ready.
 */
package com.taltato.gallery.fragment;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.Unit;
import app.media.RoundedDrawable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref.BooleanRef;
import app.protobuf.Preconditions;
import app.media2.MediaInfo2;
import app.media2.ThumbnailSource2;
import app.task.Task;
import app.gallery.ui.MediaGridViewHolder;
import app.gallery.ui.TouchableViewHolder;
import app.util.BitmapUtil;

import android.util.Log;

import com.taltato.gallery.view.MediaTransitionView;

/**
 * Implemented as a Kotlin Function1 whose argument must be the finished Task; invoke casts it and
 * reads getResult().
 */
public final class ThumbnailClickCallback implements Function1 {
    /**
     * Shared between the callbacks of one click; its element becomes true once a callback of a
     * non-zero type receives a result.
     */
    public final BooleanRef transitionState;
    public final MediaGridFragment gridFragment;
    public final MediaInfo2 media;
    /**
     * 0 selects the path that defers to the shared flag; any other value takes the default path,
     * which sets the flag.
     */
    public final int callbackType;
    /**
     * Read only for its corner radius when it is a MediaGridViewHolder; for any other holder the
     * drawable gets a radius of 0.
     */
    public final TouchableViewHolder viewSettings;

    public ThumbnailClickCallback(BooleanRef t, MediaGridFragment fragment, MediaInfo2 m, TouchableViewHolder view, int type) {
        this.callbackType = type;
        this.transitionState = t;
        this.gridFragment = fragment;
        this.media = m;
        this.viewSettings = view;
    }

    /**
     * Returns Unit.INSTANCE whether or not the task produced a thumbnail. A null result does
     * nothing.
     */
    @Override
    public final Object invoke(Object value) {
        Task taskPtr;
        switch (this.callbackType) {
            case 0: {
                MediaGridFragment fragment = gridFragment;
                MediaInfo2 mediaInfo = media;
                taskPtr = (Task) value;
                // checkNotNull with the label "it" rejects a null task argument before its result
                // is read.
                Preconditions.checkNotNull(taskPtr, "it");
                ThumbnailSource2 tSource = (ThumbnailSource2) taskPtr.getResult();
                if (tSource != null) {
                    BooleanRef t = this.transitionState;
                    // When the flag is already set, another callback sharing this BooleanRef has
                    // already delivered a thumbnail. The log message says that decode was the
                    // SCREEN_INNER one. This result is dropped so it cannot overwrite that image.
                    if (t.element) {
                        String tag = fragment.getLogTag();
                        if (LogConfig.verboseEnabled) {
                            Log.println(2, TaskUtils.galleryTag(tag), "onMediaClick, " + tSource.getSource() + " thumbnail of media " + mediaInfo.getKey()
                                    + " decoded after completion of decoding SCREEN_INNER thumbnail");
                        }
                    } else if (Preconditions.areEqual(fragment.transitionMediaKey, mediaInfo.getKey())) {
                        String tag = fragment.getLogTag();
                        if (LogConfig.verboseEnabled) {
                            Log.println(2, TaskUtils.galleryTag(tag), "onMediaClick, replace transitioning image with " + tSource.getSource()
                                    + " thumbnail of media " + mediaInfo.getKey());
                        }
                        // A missing transition view skips the swap; the log line above is still
                        // written.
                        MediaTransitionView transitionView = fragment.mediaTransitionView;
                        if (transitionView != null) {
                            MediaGridViewHolder gridPtr = this.viewSettings instanceof MediaGridViewHolder ? (MediaGridViewHolder) this.viewSettings : null;
                            transitionView.replaceMediaDrawable(new RoundedDrawable(BitmapUtil.toBitmap(tSource, 3), 0.0F, 0.0F, 0.0F, 0.0F, gridPtr != null ? gridPtr.cornerRadius : 0.0F, 0.0F, 94));
                        }
                    } else {
                        MediaFragment mptr1 = fragment.filmstripFragment;
                        // With the key no longer matching, the result is dropped. The log calls it
                        // late when the filmstrip layout is ready and early otherwise.
                        if (mptr1 != null && (Boolean) mptr1.getPropertyValue(Fragment.layoutReadyProperty)) {
                            String tag = fragment.getLogTag();
                            if (LogConfig.verboseEnabled) {
                                Log.println(2, TaskUtils.galleryTag(tag), "onMediaClick, " + tSource.getSource() + " thumbnail of media " + mediaInfo.getKey()
                                        + " decoded after completion of media transitioning");
                            }
                        } else {
                            String tag = fragment.getLogTag();
                            if (LogConfig.verboseEnabled) {
                                Log.println(2, TaskUtils.galleryTag(tag), "onMediaClick, " + tSource.getSource() + " thumbnail of media " + mediaInfo.getKey()
                                        + " decoded before starting of media transitioning");
                            }
                        }
                    }
                }
                break;
            }
            default: {
                MediaGridFragment fragment = gridFragment;
                MediaInfo2 mediaInfo = media;
                taskPtr = (Task) value;
                Preconditions.checkNotNull(taskPtr, "it");
                ThumbnailSource2 tSource = (ThumbnailSource2) taskPtr.getResult();
                if (tSource != null) {
                    BooleanRef t = this.transitionState;
                    // The flag is set before the key check, so a result that is not applied still
                    // stops later type 0 results from being applied.
                    t.element = true;
                    // Matching the fragment's transition key keeps a late result from replacing
                    // the image of a different media.
                    if (Preconditions.areEqual(fragment.transitionMediaKey, mediaInfo.getKey())) {
                        String tag = fragment.getLogTag();
                        if (LogConfig.verboseEnabled) {
                            Log.println(2, TaskUtils.galleryTag(tag), "onMediaClick, replace transitioning image with " + tSource.getSource()
                                    + " thumbnail of media " + mediaInfo.getKey());
                        }
                        MediaTransitionView transitionView = fragment.mediaTransitionView;
                        if (transitionView != null) {
                            MediaGridViewHolder gridPtr = this.viewSettings instanceof MediaGridViewHolder ? (MediaGridViewHolder) this.viewSettings : null;
                            transitionView.replaceMediaDrawable(new RoundedDrawable(BitmapUtil.toBitmap(tSource, 3), 0.0F, 0.0F, 0.0F, 0.0F, gridPtr != null ? gridPtr.cornerRadius : 0.0F, 0.0F, 94));
                        }
                    } else {
                        MediaFragment mptr1 = fragment.filmstripFragment;
                        if (mptr1 != null && (Boolean) mptr1.getPropertyValue(Fragment.layoutReadyProperty)) {
                            String tag = fragment.getLogTag();
                            if (LogConfig.verboseEnabled) {
                                Log.println(2, TaskUtils.galleryTag(tag), "onMediaClick, " + tSource.getSource() + " thumbnail of media " + mediaInfo.getKey()
                                        + " decoded after completion of media transitioning");
                            }
                        } else {
                            String tag = fragment.getLogTag();
                            if (LogConfig.verboseEnabled) {
                                Log.println(2, TaskUtils.galleryTag(tag), "onMediaClick, " + tSource.getSource() + " thumbnail of media " + mediaInfo.getKey()
                                        + " decoded before starting of media transitioning");
                            }
                        }
                    }
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
