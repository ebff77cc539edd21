package app.gallery.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.WeakHashMap;

/** View helpers shared by the gesture code. */
public final class ViewUtils {
    /** Per-view tags, kept weakly so that detached views can be collected. */
    public static final WeakHashMap viewTags = new WeakHashMap();

    /**
     * Static helpers only; never instantiated.
     */
    private ViewUtils() {
    }

    /** Sends ACTION_CANCEL to the view, ending any touch gesture it is tracking. */
    public static void cancelTouch(View view) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        try {
            view.dispatchTouchEvent(cancel);
        } finally {
            // Recycled in finally so the pooled event goes back even if dispatch throws; it must
            // not be used after this.
            cancel.recycle();
        }
    }
}
