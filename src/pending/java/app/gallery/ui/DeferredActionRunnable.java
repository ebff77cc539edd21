/*
 * Runnable whose kind selects one of thirteen unrelated deferred actions, each applied to the
 * untyped target cast to the type that case expects. Apart from that target the cases share no
 * state. Pairing a kind with a target of another type fails with ClassCastException when run.
 */
package app.gallery.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.Size;

import androidx.biometric.BiometricFragment;
import androidx.biometric.BiometricViewModel;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.taltato.gallery.fragment.DelayedRemoveTask;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.media2.MediaInfo2;
import app.media2.VideoPlayer;

import java.util.HashMap;

public final class DeferredActionRunnable implements Runnable {
    /**
     * Values 0 to 11 have their own case; any other value runs the default case.
     */
    public final int kind;
    public final Object target;

    public DeferredActionRunnable(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        String str;
        switch (this.kind) {
            case 0:
                DragController controller = (DragController) this.target;
                // The window location is copied into windowOffset first, because layoutChildren
                // and updateRadii both subtract it.
                controller.getLocationInWindow(controller.location);
                Point point = controller.windowOffset;
                int[] iArr = controller.location;
                point.x = iArr[0];
                point.y = iArr[1];
                Point point2 = controller.dragPoint;
                Size size = controller.itemSize;
                Size size2 = controller.targetSize;
                controller.layoutChildren(point2, size, size2);
                controller.updateRadii();
                return;
            case 1:
                HashMap hashMap = VideoView.savedPlayers;
                MediaInfo2 mediaInfo2 = (MediaInfo2) this.target;
                // Takes the player for this media out of the shared saved map; if one was stored
                // it is logged at priority 5 (WARN) and closed, otherwise nothing happens.
                VideoPlayer remove = (VideoPlayer) hashMap.remove(mediaInfo2);
                if (remove != null) {
                    String TAG = LogConfig.TAG;
                    String tag = TaskUtils.galleryTag("VideoView");
                    StringBuilder sb = new StringBuilder("updateVideoPlayer, drop saved video player of video ");
                    sb.append(mediaInfo2.getKey());
                    sb.append(" because of timeout");
                    StringBuilder stringBuilder2 = sb;
                    if (stringBuilder2 == null || (str = stringBuilder2.toString()) == null) {
                        str = "null";
                    }
                    Log.println(5, tag, str);
                    remove.close();
                    return;
                }
                return;
            case 2:
                R2.e_2 tracker = (R2.e_2) this.target;
                // c is reset before the checks, so it is false whichever branch follows.
                tracker.c = false;
                SideSheetBehavior behavior = (SideSheetBehavior) tracker.e;
                Q.e_2 dragHelper = behavior.i;
                if (dragHelper != null && dragHelper.f()) {
                    tracker.b(tracker.b);
                } else if (behavior.h == 2) {
                    behavior.r(tracker.b);
                }
                return;
            case 3:
                // Unregisters the receiver held in B from the Context held in A; Android throws
                // IllegalArgumentException for a receiver that is not registered.
                D3.k_2 holder = (D3.k_2) this.target;
                ((Context) holder.A).unregisterReceiver((j0.a_2) holder.B);
                return;
            case 4:
                j0.a_2 receiver = (j0.a_2) this.target;
                // Acts only when c.z is true; otherwise the run does nothing.
                if (receiver.c.z) {
                    receiver.a.a.K(3, false);
                    return;
                }
                return;
            case 5:
                androidx.media3.exoplayer.ExoPlayer player = (androidx.media3.exoplayer.ExoPlayer) this.target;
                player.getClass();
                int ignored = androidx.media3.common.util.Util.a;
                Integer audioSessionId = d0.c_2.a(player.D).generateAudioSessionId();
                C2.o3_2 playerHolder = player.b0;
                // The new id is stored on the holder and also carried by the task handed to A's c.
                playerHolder.D = audioSessionId;
                DelayedRemoveTask delayedRemoveTask = new DelayedRemoveTask(4, playerHolder, audioSessionId);
                ((f0.t_2) playerHolder.A).c(delayedRemoveTask);
                return;
            case 6:
                ((j3.d) this.target).t(true);
                return;
            case 7:
                j3.i_2 arrayAdapter = (j3.i_2) this.target;
                // The popup state is read once and both passed to t and stored in m, so the two
                // agree.
                boolean popupShowing = arrayAdapter.h.isPopupShowing();
                arrayAdapter.t(popupShowing);
                arrayAdapter.m = popupShowing;
                return;
            case 8:
                ((TextInputLayout) this.target).C.requestLayout();
                return;
            case 9:
                k0.e_2 analyticsCollector = (k0.e_2) this.target;
                analyticsCollector.I(analyticsCollector.D(), 1028, new k0.c_2(16));
                analyticsCollector.f.d();
                return;
            case 10:
                l0.x_2 sink = (l0.x_2) this.target;
                // Only when h0 reaches 300000 is n1 set on the nested object and h0 reset to 0.
                if (sink.h0 >= 300000L) {
                    ((l0.z_2) sink.r.A).n1 = true;
                    sink.h0 = 0L;
                    return;
                }
                return;
            case 11:
                BiometricViewModel biometricViewModel = ((BiometricFragment) this.target).w0;
                // A is created on first need, so b() is never called on null.
                if (biometricViewModel.A == null) {
                    biometricViewModel.A = new o.n_2();
                }
                biometricViewModel.A.b();
                return;
            default:
                o0.g noTaskCellId = (o0.g) this.target;
                // Under the lock on a, l is decremented unless m is set; reaching 0 calls a(),
                // while going below 0 stores a new IllegalStateException in n and returns without
                // calling it. The inner synchronized on the same object is reentrant and does not
                // block. Example: l of 1 becomes 0 and a() runs; l of 0 becomes -1 and only the
                // exception is stored.
                synchronized (noTaskCellId.a) {
                    if (!noTaskCellId.m && (noTaskCellId.l = (noTaskCellId.l - 1)) <= 0) {
                        if (noTaskCellId.l < 0) {
                            IllegalStateException exception = new IllegalStateException();
                            synchronized (noTaskCellId.a) {
                                noTaskCellId.n = exception;
                                return;
                            }
                        }
                        noTaskCellId.a();
                    }
                }
        }
    }
}
