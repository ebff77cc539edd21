package app.gallery.ui;

import app.event.ListChangeInfo;

/**
 * Data of a "list scrolled" event raised by a media fragment: the vertical distance the list has
 * just scrolled, positive when the content moved up. Handlers move the toolbar by it.
 */
public final class MediaItemProvider extends ListChangeInfo {
    /**
     * Zero means no movement, and a negative value means the content moved down.
     */
    public final int scrollDelta;

    public MediaItemProvider(int scrollDelta) {
        this.scrollDelta = scrollDelta;
    }

    public static MediaItemProvider create(int scrollDelta) {
        return new MediaItemProvider(scrollDelta);
    }
}
