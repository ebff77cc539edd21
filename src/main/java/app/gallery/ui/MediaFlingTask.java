/*
 * Reads and writes MediaView fields directly: the fling velocity in scratchPoint, the time of the
 * last step in pendingTimestamp, the rate of change in scaleRatio and the displayed rect. A
 * nonzero pendingTimestamp marks a fling in progress. Each step moves the rect by the distance
 * covered since the previous step, constrains and applies it, then either ends the fling by
 * zeroing the timestamp or reposts the view's pending task for the next step.
 */
package app.gallery.ui;

import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import kotlin.jvm.functions.Function3;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.util.MathUtil;

import com.taltato.gallery.view.MediaView;

/**
 * Kind 0 advances a fling of the media display bounds by one step;
 * any other kind notifies the media dimension listener.
 */
public final class MediaFlingTask implements Runnable {

    public final int kind;
    public final MediaView view;

    public MediaFlingTask(MediaView view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                float[] scratchPoint = this.view.scratchPoint;
                Rect m = this.view.mediaDisplayBounds;
                // A zero timestamp means no fling is running, so a run after the fling has ended
                // does nothing.
                if (this.view.pendingTimestamp > 0) {
                    Trace.beginSection("MV fling");
                    try {
                        // A rate within 0.1 of zero is replaced by an integer resource, so the
                        // division below never uses a near-zero rate.
                        if (Math.abs(this.view.scaleRatio) < 0.1d) {
                            this.view.scaleRatio = this.view.getResources().getInteger(2131427388);
                        }
                        long jElapsedRealtime = SystemClock.elapsedRealtime();
                        // Elapsed time since the last step, in seconds.
                        float f = ((float) (jElapsedRealtime - this.view.pendingTimestamp)) / 1000.0f;
                        float f2 = scratchPoint[0];
                        float f3 = scratchPoint[1];
                        float fSqrt = (float) Math.sqrt((f2 * f2) + (f3 * f3));
                        // fAbs is the time the current speed needs to reach zero. For velocity
                        // (300, 400) the speed is 500; with a rate of -1000 that is 0.5 s.
                        float fAbs = Math.abs(fSqrt / this.view.scaleRatio);
                        // If the speed lasts past this step it changes by rate times dt, otherwise
                        // it becomes 0: with dt 0.016, 500 becomes 484, a scale of 0.968 that
                        // gives the new velocity (290.4, 387.2).
                        float fAbs2 = fAbs >= f ? (Math.abs(fSqrt) + this.view.scaleRatio * f) * Math.signum(fSqrt) : 0.0f;
                        float fAbs3 = Math.abs(fAbs2 / fSqrt);
                        float f4 = scratchPoint[0];
                        float f5 = f4 * fAbs3;
                        float f6 = scratchPoint[1];
                        float f7 = fAbs3 * f6;
                        // The timestamp is moved to now before the rect moves, so the next step
                        // measures from this one.
                        this.view.pendingTimestamp = jElapsedRealtime;
                        scratchPoint[0] = f5;
                        scratchPoint[1] = f7;
                        // The offset is the average of old and new velocity times dt, here
                        // round(4.72) = 5 and round(6.30) = 6; when the fling stops inside the
                        // step it is half the velocity times the stop time.
                        m.offset(MathUtil.roundToInt(0.5f * (fAbs >= f ? (f4 + f5) * f : f4 * fAbs)), MathUtil.roundToInt(0.5f * (fAbs >= f ? (f6 + f7) * f : f6 * fAbs)));
                        // The rect is constrained to the viewport before it is applied.
                        this.view.constrainToViewport(m);
                        this.view.applyMediaDisplayBounds(m);
                        // The fling ends once both velocity components are below 1.
                        if (!(Math.abs(f5) >= 1.0f) && !(Math.abs(f7) >= 1.0f)) {
                            if (LogConfig.verbose) {
                                Log.println(2, TaskUtils.galleryTag("MediaView"), "flingMediaDisplayBounds, complete");
                            }
                            this.view.pendingTimestamp = 0L;
                        } else if (this.view.pendingTask != null) {
                            this.view.pendingTask.postIfAbsent(0L);
                        }
                    } finally {
                        Trace.endSection();
                    }
                }
                return;
            }
            default: {
                // Any kind other than 0 reports the view's current media width and height to the
                // listener, when one is set.
                Function3 listener = this.view.mediaDimensionChangedListener;
                if (listener != null) {
                    listener.invoke(this.view, this.view.mediaWidth, this.view.mediaHeight);
                }
                return;
            }
        }
    }
}
