/*
 * Sends a long click on an item view to the holder's long-click function, together with the last
 * touch event the holder recorded, so the handler knows where the press happened.
 */
package app.gallery.ui;

import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;

public final class ItemLongClickListener implements View.OnLongClickListener {

    /**
     * Holder whose recorded touch event and long-click function are used.
     */
    public final TouchableViewHolder holder;

    public ItemLongClickListener(TouchableViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        MotionEvent lastTouchEvent = holder.lastTouchEvent;
        if (lastTouchEvent == null) {
            // No touch recorded yet: hand over a synthetic cancel event instead
            lastTouchEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            // Saved on the holder, so later long clicks without a new touch reuse this event.
            holder.lastTouchEvent = lastTouchEvent;
        }

        Function2 listener = holder.getLongClickListener();
        // Without a function the long click is not consumed; otherwise the function's result
        // decides.
        if (listener != null) {
            Preconditions.checkNotNull(lastTouchEvent);
            return (boolean) listener.invoke(holder, lastTouchEvent);
        }
        return false;
    }
}
