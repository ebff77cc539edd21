/*
 * Installs click, long-click and touch listeners on the item view when the holder is built, each
 * given this holder, so subclasses get this handling by passing their view to super.
 */
package app.gallery.ui;

import android.view.MotionEvent;
import android.view.View;

import app.entry.callbacks.ClickDispatcher;
import app.media2.MediaTouchListener;

import kotlin.jvm.functions.Function3;

public abstract class TouchableViewHolder extends ClickableViewHolder {
    public MotionEvent lastTouchEvent;
    public Function3 touchListener;

    public TouchableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new ClickDispatcher(6, this));
        itemView.setOnLongClickListener(new ItemLongClickListener(this));
        itemView.setOnTouchListener(new MediaTouchListener(2, this));
    }
}
