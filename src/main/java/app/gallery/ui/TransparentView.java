package app.gallery.ui;

import android.content.Context;

/**
 * View with its background and foreground cleared.
 */
public final class TransparentView extends androidx.appcompat.widget.AppCompatImageButton {

    /**
     * The constructor clears both background and foreground so the view draws nothing of its own
     * over or under its content.
     */
    public TransparentView(Context context) {
        super(context, null);
        setBackground(null);
        setForeground(null);
    }
}
