package app.menu;

import android.content.Context;
import android.widget.ListView;

/**
 * The list of a drop-down popup. hoverResolver is the pending update of the hovered item; when the
 * pointer leaves, it is dropped and the drawable state refreshed from outside the list.
 */
public class DropDownList extends ListView {
    public Runnable hoverResolver;

    public DropDownList(Context context) {
        super(context);
    }

    /**
     * Widened from protected to public so the drawable state can be refreshed from outside the
     * list once hoverResolver is dropped.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
