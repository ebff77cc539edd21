/*
 * Forwards events from a video container, a video view or a photo view to the listener fields of
 * one MediaView. It is a Kotlin two-argument function whose behaviour is fixed by the case index
 * given at construction. invoke casts its first argument to that case's source type and its second
 * to the reported value, logs opening events when debugging is on, and passes the MediaView itself
 * with the value to the matching listener. A listener field that reads null turns the event into a
 * no-op, and every path returns Unit.INSTANCE.
 */
package app.gallery.ui;

import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;
import kotlin.Unit;
import app.collection.LogConfig;
import app.collection.TaskUtils;

import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.taltato.gallery.view.MediaView;

public final class MediaViewListener implements Function2 {
    /**
     * Selects the branch in invoke: 0 container video state, 1 video opening flag, 2 video
     * validity, 3 duration, 4 position, 5 video state, 6 photo HDR flag, 7 photo opening flag; any
     * other value takes the photo validity branch.
     */
    public final int caseIndex;
    /**
     * Its listener fields are read on each call, so listeners assigned after construction are
     * still reached.
     */
    public final MediaView mediaView;

    public MediaViewListener(final MediaView mediaView, int caseIndex) {
        this.caseIndex = caseIndex;
        this.mediaView = mediaView;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Function2 must return an object; Unit.INSTANCE stands for no result.
        Unit unit = Unit.INSTANCE;
        final MediaView mediaView = this.mediaView;

        switch (caseIndex) {
            case 0: {
                // The casts throw ClassCastException if the instance's case index does not match
                // the source that invokes it.
                MediaContainerView container = (MediaContainerView) object;
                final VideoState state = (VideoState) object2;
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(container, "<unused var>");
                Preconditions.checkNotNullParameter(state, "state");
                // Read into a local once, so the null check and the call see the same listener.
                final Function2 videoStateChangedListener = mediaView.videoStateChangedListener;
                if (videoStateChangedListener != null) {
                    // Listeners receive the MediaView rather than the inner source view.
                    videoStateChangedListener.invoke(mediaView, state);
                    return unit;
                }
                return unit;
            }
            case 1: {
                VideoView video = (VideoView) object;
                final Boolean openingFile = (Boolean) object2;
                // Unboxing throws NullPointerException on a null flag before anything is logged or
                // forwarded.
                final boolean openingFile2 = openingFile.booleanValue();
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(video, "<unused var>");
                if (openingFile2) {
                    // Logs at verbose priority, and only when debug logging is on; the listener
                    // still receives the boxed flag.
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("MediaView"), "Opening video file");
                    }
                } else if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag("MediaView"), "Video file opened");
                }

                final Function2 openingMediaFileChangedListener = mediaView.openingMediaFileChangedListener;
                if (openingMediaFileChangedListener != null) {
                    openingMediaFileChangedListener.invoke(mediaView, openingFile);
                    return unit;
                }
                return unit;
            }
            case 2: {
                VideoView video = (VideoView) object;
                final Boolean isValid = (Boolean) object2;
                isValid.booleanValue();
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(video, "<unused var>");
                final Function2 validContentChangedListener = mediaView.validContentChangedListener;
                if (validContentChangedListener != null) {
                    validContentChangedListener.invoke(mediaView, isValid);
                    return unit;
                }
                return unit;
            }
            case 3: {
                VideoView video = (VideoView) object;
                // Example: an instance built with index 3 and invoked with a video view and 1500L
                // calls videoDurationReadyListener with the MediaView and 1500L.
                final Long duration = (Long) object2;
                duration.longValue();
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(video, "<unused var>");
                final Function2 videoDurationReadyListener = mediaView.videoDurationReadyListener;
                if (videoDurationReadyListener != null) {
                    videoDurationReadyListener.invoke(mediaView, duration);
                    return unit;
                }
                return unit;
            }
            case 4: {
                VideoView video = (VideoView) object;
                final Long position = (Long) object2;
                position.longValue();
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(video, "<unused var>");
                final Function2 videoPositionChangedListener = mediaView.videoPositionChangedListener;
                if (videoPositionChangedListener != null) {
                    videoPositionChangedListener.invoke(mediaView, position);
                    return unit;
                }
                return unit;
            }
            case 5: {
                VideoView video = (VideoView) object;
                // Same listener as case 0, fed from the video view instead of the container, so
                // both sources reach one callback.
                final VideoState state = (VideoState) object2;
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(video, "<unused var>");
                Preconditions.checkNotNullParameter(state, "state");
                Function2 videoStateChangedListener = mediaView.videoStateChangedListener;
                if (videoStateChangedListener != null) {
                    videoStateChangedListener.invoke(mediaView, state);
                    return unit;
                }
                return unit;
            }
            case 6: {
                PhotoView view = (PhotoView) object;
                final Boolean isHdrContent = (Boolean) object2;
                // HDR changes reach only hdrContentChangedListener, which no other case uses.
                isHdrContent.booleanValue();
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(view, "<unused var>");
                final Function2 hdrContentChangedListener = mediaView.hdrContentChangedListener;
                if (hdrContentChangedListener != null) {
                    hdrContentChangedListener.invoke(mediaView, isHdrContent);
                    return unit;
                }
                return unit;
            }
            case 7: {
                PhotoView photo = (PhotoView) object;
                final Boolean openingFile = (Boolean) object2;
                // Photo counterpart of case 1: it has its own log messages but uses the same
                // opening listener.
                final boolean openingFile2 = openingFile.booleanValue();
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(photo, "<unused var>");
                if (openingFile2) {
                    if (LogConfig.debugEnabled) {
                        Log.println(2, TaskUtils.galleryTag("MediaView"), "Opening photo file");
                    }
                } else if (LogConfig.debugEnabled) {
                    Log.println(2, TaskUtils.galleryTag("MediaView"), "Photo file opened");
                }

                final Function2 openingMediaFileChangedListener = mediaView.openingMediaFileChangedListener;
                if (openingMediaFileChangedListener != null) {
                    openingMediaFileChangedListener.invoke(mediaView, openingFile);
                    return unit;
                }
                return unit;
            }
            // Every index not listed above lands here and treats its arguments as a photo view and
            // a validity flag.
            default: {
                PhotoView photo = (PhotoView) object;
                final Boolean isValid = (Boolean) object2;
                isValid.booleanValue();
                final DecelerateInterpolator interpolator = MediaView.DISPLAY_INTERPOLATOR;
                Preconditions.checkNotNullParameter(photo, "<unused var>");
                final Function2 validContentChangedListener = mediaView.validContentChangedListener;
                if (validContentChangedListener != null) {
                    // Shares validContentChangedListener with case 2, so photo and video validity
                    // arrive at one callback.
                    validContentChangedListener.invoke(mediaView, isValid);
                }
                return unit;
            }
        }
    }
}
