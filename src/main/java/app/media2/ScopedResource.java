/*
 * AutoCloseable holder whose close behavior depends on the constructor used. When built with a
 * controller and bitmap (kind 0), close finishes any ActionMode placed in actionMode and clears
 * only that field. When built with no arguments (kind 1), close clears every field, closing the
 * resource as a SegmentationProcessor first. Fields are nulled, so a repeated close does no
 * further work.
 */
package app.media2;

import android.graphics.Bitmap;
import android.view.ActionMode;

import com.taltato.gallery.fragment.FilmstripTouchController;

public final class ScopedResource implements AutoCloseable {

    public Object actionMode;
    public final int kind;
    public Object holder;
    public Object resource;

    public ScopedResource() {
        this.kind = 1;
    }

    public ScopedResource(FilmstripTouchController filmstripTouchController, Bitmap bitmap) {
        this.kind = 0;
        this.holder = filmstripTouchController;
        this.resource = bitmap;
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0:
                {
                    ActionMode actionMode = (ActionMode) this.actionMode;
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    this.actionMode = null;
                    return;
                }
            default:
                {
                    this.actionMode = null;
                    this.holder = null;
                    SegmentationProcessor segmentationProcessor = (SegmentationProcessor) this.resource;
                    if (segmentationProcessor != null) {
                        segmentationProcessor.close();
                    }
                    this.resource = null;
                    return;
                }
        }
    }
}
