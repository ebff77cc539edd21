package app.gallery.ui;

import android.view.MotionEvent;
import android.view.View;

import app.entry.callbacks.ClickDispatcher;
import app.media2.MediaTouchListener;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Base holder that routes click, long click and touch events from the item view to listener fields
 * the caller sets.
 */
public abstract class TouchableViewHolder extends BindingHolder {
    public MotionEvent lastTouchEvent;
    public Function1 clickListener;
    public Function2 longClickListener;
    public Function3 touchListener;

    public TouchableViewHolder(View itemView) {
        super(itemView);
        // Listeners are installed once here; swapping behaviour means changing the fields, not the
        // view listeners.
        itemView.setOnClickListener(new ClickDispatcher(6, this));
        itemView.setOnLongClickListener(new HolderLongClickListener(this));
        itemView.setOnTouchListener(new MediaTouchListener(2, this));
    }

    public Function1 getClickListener() {
        return this.clickListener;
    }

    public Function2 getLongClickListener() {
        return this.longClickListener;
    }
}
