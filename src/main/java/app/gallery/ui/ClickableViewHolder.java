package app.gallery.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Bound holder whose clicks and long clicks go to listener fields that its adapter sets. The
 * click listener receives the holder; the long-click listener receives the holder and the touch
 * event and returns whether the long click was consumed.
 */
public abstract class ClickableViewHolder extends BindingHolder {
    /**
     * Both are null until the adapter assigns them. The getters return them unchanged, null
     * included.
     */
    public Function1 clickListener;
    public Function2 longClickListener;

    public ClickableViewHolder(View itemView) {
        super(itemView);
    }

    public Function1 getClickListener() {
        return this.clickListener;
    }

    public Function2 getLongClickListener() {
        return this.longClickListener;
    }
}
