/*
 * Callbacks that a MediaContainerView registers on its VideoView: kind 0 handles state changes and
 * kind 1 handles position changes, chosen by the order of the constructor arguments. Both decide
 * whether the video child should be visible over the photo and then invalidate the container, so
 * its onDraw checks again whether the photo should still be drawn.
 */
package app.gallery.ui;

import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;
import kotlin.Unit;
import app.media2.VideoPlayer;

public final class VideoStateListener implements Function2 {
    public final int kind;
    public final MediaContainerView container;
    public final VideoView video;

    /**
     * Container-first argument order builds the state-change kind.
     */
    public VideoStateListener(MediaContainerView container, VideoView video) {
        this.kind = 0;
        this.container = container;
        this.video = video;
    }

    /**
     * Video-first argument order builds the position-change kind.
     */
    public VideoStateListener(VideoView video, MediaContainerView container) {
        this.kind = 1;
        this.video = video;
        this.container = container;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        VideoView videoView = (VideoView) obj;
        switch (this.kind) {
            case 0: {
                VideoState state = (VideoState) obj2;
                MediaContainerView container = this.container;
                Function2 stateListener = container.videoStateListener;
                // The container's listener is told before visibility is updated.
                if (stateListener != null) {
                    stateListener.invoke(container, state);
                }
                VideoView video = this.video;
                // A stopped video is rewound to 0, which also keeps it hidden by the position rule
                // below.
                if (video.getVideoState() == VideoState.STOPPED) {
                    video.setVideoPosition(0L);
                }
                // At ordinal 4 the video shows only once its player has rendered a frame, at
                // ordinal 5 only while its position is nonzero, and in every other state it is
                // hidden; 0 is VISIBLE and 4 is INVISIBLE.
                int ordinal = video.getVideoState().ordinal();
                int visibility = 0;
                if (ordinal != 4) {
                    if (ordinal != 5 || video.getVideoPosition() == 0L) {
                        visibility = 4;
                    }
                } else {
                    VideoPlayer player = video.player;
                    if (player != null ? !player.isVideoRendered : true) {
                        visibility = 4;
                    }
                }
                video.setVisibility(visibility);
                container.invalidate();
                return Unit.INSTANCE;
            }
            default: {
                // The new position; only a return to 0 is acted on.
                long value = ((Long) obj2).longValue();
                // The first argument is only checked for null; the video stored at construction is
                // used instead.
                Preconditions.checkNotNullParameter(videoView, "<unused var>");
                if (value == 0) {
                    // At position 0 a video that is not PLAYING is hidden so the photo shows; a
                    // playing one keeps its visibility.
                    if (this.video.getVideoState() != VideoState.PLAYING) {
                        this.video.setVisibility(4);
                    }
                    this.container.invalidate();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
