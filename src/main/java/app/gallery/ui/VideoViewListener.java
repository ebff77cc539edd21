/*
 * Two-argument callback from a VideoPlayer to its VideoView, where kind chooses the action: 0
 * passes the Long second argument to onVideoDurationReady, 1 requests a new layout, and any other
 * value treats the second argument as an error message. The error branch acts only when the
 * reporting player equals the view's current player; it logs at error priority and moves the view
 * to VideoState.ERROR.
 */
package app.gallery.ui;

import app.media2.VideoPlayer;

import android.util.Log;

import app.collection.TaskUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Video player callbacks forwarded to a VideoView; {@code kind} selects the callback.
 */
public final class VideoViewListener implements Function2 {

    public final int kind;
    public final VideoView owner;

    public VideoViewListener(
            VideoView _owner,
            int kind) {
        this.kind = kind;
        this.owner = _owner;
    }

    @Override
    public final Object invoke(
            Object obj,
            Object arg1) {
        Unit unit = Unit.INSTANCE;
        VideoView _owner = this.owner;
        int kind = this.kind;
        VideoPlayer videoPlayer = (VideoPlayer) obj;
        switch (kind) {
            case 0:
                long duration = (Long) arg1;
                _owner.onVideoDurationReady(duration);
                return unit;
            case 1:
                _owner.requestLayout();
                return unit;
            default:
                String errorMsg = (String) arg1;
                // Errors from a player that the view no longer holds are ignored.
                if (videoPlayer.equals(_owner.player)) {
                    String tag = TaskUtils.tagOf("VideoView");
                    String message = "onVideoPlayerErrorOccurred, [" + _owner.instanceId + "] " + errorMsg;
                    String text;
                    if (message == null || (text = message.toString()) == null) {
                        text = "null";
                    }
                    Log.println(6, tag, text);
                    _owner.changeVideoState(VideoState.ERROR);
                }
                return unit;
        }
    }
}
