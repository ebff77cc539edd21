/*
 * Runs the target through cancelAndRun when Choreographer delivers a vsync callback; the frame
 * timing itself is not read.
 */
package app.task;

import android.view.Choreographer;

import app.protobuf.Preconditions;

public final class VsyncListener implements Choreographer.VsyncCallback {
    public final ScheduledRunnable target;

    public VsyncListener(ScheduledRunnable target) {
        this.target = target;
    }

    @Override
    public final void onVsync(Choreographer.FrameData frameData) {
        Preconditions.g(frameData, "it");
        target.cancelAndRun();
    }
}
