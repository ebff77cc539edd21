/*
 * Extends the photo view with a lazily created child VideoView for the same media. The first
 * setPhotoInfo call creates that child hidden, wires its rendered, state and position callbacks
 * back to this container and adds it; later calls only pass the new info on to it. Position,
 * duration and state calls forward to the child and return 0 or UNAVAILABLE while there is no
 * child. The state listener is stored here and called by VideoStateListener. Drawing skips the
 * photo while the video is covering it.
 */
package app.gallery.ui;

import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;
import app.media2.ExtendedMediaInfo;
import app.media2.VideoPlayer;
import app.entry.callbacks.SwitchLambda;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

public final class MediaContainerView extends PhotoView {
    /**
     * Null until the first setPhotoInfo call with info different from the current one.
     */
    public VideoView video;
    /**
     * Holds the info last passed down, used to skip repeated setPhotoInfo calls.
     */
    public ExtendedMediaInfo videoInfo;
    public Function2 videoStateListener;

    public MediaContainerView(Context context) {
        super(context);
    }

    /**
     * Returns 0 before a child exists, the same value as a video at its start.
     */
    public final long getVideoPosition() {
        VideoView videoView = this.video;
        if (videoView != null) {
            return videoView.getVideoPosition();
        }
        return 0L;
    }

    /**
     * Does nothing while there is no child, so a position set before the first setPhotoInfo is
     * lost.
     */
    public final void setVideoPosition(long j) {
        VideoView videoView = this.video;
        if (videoView != null) {
            videoView.setVideoPosition(j);
        }
    }

    public final long getVideoDuration() {
        VideoView videoView = this.video;
        if (videoView != null) {
            return videoView.getVideoDuration();
        }
        return 0L;
    }

    public final void setVideoDuration(long j) {
        VideoView videoView = this.video;
        if (videoView != null) {
            videoView.setVideoDuration(j);
        }
    }

    /**
     * Falls back to UNAVAILABLE when there is no child and also when the child reports a null
     * state.
     */
    public final VideoState getVideoState() {
        VideoView videoView = this.video;
        if (videoView != null) {
            VideoState videoState = videoView.getVideoState();
            if (videoState != null) {
                return videoState;
            }
        }
        return VideoState.UNAVAILABLE;
    }

    public final Function2 getVideoStateChangedListener() {
        return this.videoStateListener;
    }

    public final void setVideoStateChangedListener(Function2 function2) {
        this.videoStateListener = function2;
    }

    @Override
    public ExtendedMediaInfo getPhotoInfo() {
        return super.getPhotoInfo();
    }

    @Override
    public void setPhotoInfo(ExtendedMediaInfo photoInfo) {
        // The check is against the stored video info, so passing the same info again returns
        // before any invalidate or relayout.
        if (Preconditions.areEqual(this.videoInfo, photoInfo)) {
            return;
        }
        super.setPhotoInfo(photoInfo);
        this.videoInfo = photoInfo;
        if (this.video == null) {
            Context context = getContext();
            Preconditions.checkNotNullExpressionValue(context, "getContext(...)");
            VideoView videoView = new VideoView(context);
            videoView.setVideoInfo(photoInfo);
            this.video = videoView;
            // Registration happens before the child is added, so its first events already reach
            // this container.
            videoView.setContentRenderedListener(new SwitchLambda(12, this));
            videoView.setFallbackColor(getFallbackColor());
            videoView.setVideoRenderedListener(new CallbackDispatcher(6, videoView, this));
            // The two VideoStateListener constructors differ only in argument order: this one
            // builds the state-change kind and the next builds the position-change kind.
            videoView.setVideoStateChangedListener(new VideoStateListener(this, videoView));
            videoView.setVideoPositionChangedListener(new VideoStateListener(videoView, this));
            // The child starts INVISIBLE; VideoStateListener makes it visible once playback shows
            // a frame.
            videoView.setVisibility(4);
            // WRAP_CONTENT params are given, but onMeasure measures every child with this view's
            // own specs.
            addView(videoView, new ViewGroup.LayoutParams(-2, -2));
        } else {
            this.video.setVideoInfo(photoInfo);
        }
        // Both calls are needed: the new info can change what is drawn as well as the measured
        // size.
        invalidate();
        requestLayout();
    }

    @Override
    public int getFallbackColor() {
        return super.getFallbackColor();
    }

    @Override
    public void setFallbackColor(int i) {
        super.setFallbackColor(i);
        VideoView videoView = this.video;
        if (videoView != null) {
            videoView.setFallbackColor(i);
        }
    }

    @Override
    public boolean isContentRendered() {
        VideoView videoView = this.video;
        // A missing or non-VISIBLE video child leaves the answer to the photo alone.
        if (!(videoView != null) || videoView.getVisibility() != 0) {
            return super.isContentRendered();
        }
        return super.isContentRendered() || videoView.contentRendered;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        // Each child gets the parent's own measure specs, so the video is sized under the same
        // constraints as the photo.
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Preconditions.checkNotNullParameter(canvas, "canvas");
        VideoView videoView = this.video;
        if (videoView != null && videoView.getVideoState() == VideoState.PLAYING) {
            // A playing video that has shown a frame covers the photo, so skip drawing it.
            VideoPlayer player = videoView.player;
            // Both conditions are required: at position 0 the photo is still drawn even while the
            // state is PLAYING.
            if ((player != null ? player.isVideoRendered : false) && videoView.getVideoPosition() != 0L) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
