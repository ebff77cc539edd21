package app.media2;

import android.view.DragEvent;
import android.view.View;

import app.gallery.ui.DragController;
import com.taltato.gallery.fragment.FilmstripTouchController;

/**
 * Listener for {@link android.view.View.OnDragListener} used to track dragging state.
 */
public final class DragListener implements View.OnDragListener {

    /**
     * Initialize new {@link DragListener} instance.
     * @param dragController Controller to receive dragging state.
     */
    public DragListener(FilmstripTouchController fragment, DragController dragController) {
        this.fragment = fragment;
        this.dragController = dragController;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Other actions leave touchBlocked unchanged, but the controller is still updated on every
        // event.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // dragging started
                this.fragment.touchBlocked = true;
                break;
            case DragEvent.ACTION_DRAG_ENDED:
            // Both a drop and the end of a drag unblock touch, so whichever arrives first releases
            // the block.
            case DragEvent.ACTION_DROP:
                // dragging completed
                this.fragment.touchBlocked = false;
                break;
        }

        // update drag state of controller
        this.dragController.setDragging(this.fragment.touchBlocked);
        // Returning true keeps this listener receiving drag events for the whole drag.
        return true;
    }

    public final FilmstripTouchController fragment;
    public final DragController dragController;
}
