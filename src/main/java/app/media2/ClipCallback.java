/*
 * Starts a system drag-and-drop of a content URI from a backdrop view when invoked with Unit. The
 * captured point and rect build the drag shadow. The cancellation source is checked at call time,
 * so if it was cancelled before the callback fires, nothing happens.
 */
package app.media2;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import app.gallery.ui.BlurredBackdropView;
import app.gallery.ui.DragController;
import app.task.CancellationSource;
import com.taltato.gallery.fragment.FilmstripTouchController;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;

public final class ClipCallback implements Function1 {
    public final CancellationSource cancellationSource;
    public final Context context;
    public final Uri uri;
    public final FilmstripTouchController touchController;
    public final BlurredBackdropView view;
    public final Point point;
    public final Rect rect;
    public final DragController dragController;

    public ClipCallback(CancellationSource cancellationSource, Context context, Uri uri, FilmstripTouchController filmstripTouchController, BlurredBackdropView view, Point point, Rect rect, DragController dragController) {
        this.cancellationSource = cancellationSource;
        this.context = context;
        this.uri = uri;
        this.touchController = filmstripTouchController;
        this.view = view;
        this.point = point;
        this.rect = rect;
        this.dragController = dragController;
    }

    @Override
    public final Object invoke(Object obj) {
        View view = this.view;
        Preconditions.g((Unit) obj, "it");
        // When the flag is set, no listener is installed and no drag starts.
        if (!this.cancellationSource.cancelled) {
            ClipData clipData = ClipData.newUri(this.context.getContentResolver(), null, this.uri);
            ShadowBuilder shadowBuilder = new ShadowBuilder(view, this.point, this.rect);
            // Installed before startDragAndDrop, so the listener built from the touch and drag
            // controllers is in place for this drag's events.
            view.setOnDragListener(new DragListener(this.touchController, this.dragController));
            // The value 769 combines View.DRAG_FLAG_GLOBAL (256), DRAG_FLAG_GLOBAL_URI_READ (1)
            // and DRAG_FLAG_OPAQUE (512). Other apps can receive the drop and read the URI.
            view.startDragAndDrop(clipData, shadowBuilder, null, 769);
        }
        return Unit.INSTANCE;
    }
}
