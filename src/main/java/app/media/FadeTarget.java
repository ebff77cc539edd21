package app.media;

import android.view.View;

/**
 * Something whose view an alpha animation fades.
 */
public interface FadeTarget {
    /**
     * The view whose alpha the animation changes.
     */
    View getView();
}
