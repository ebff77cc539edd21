package app.gallery.ui;

/**
 * Posted by a view whose bounds changed, so the work runs after the layout pass. Kind 0 is the
 * DragController: it reads where the controller now sits in its window, lays the children out
 * again from the stored drag point and sizes, and recomputes the ripple radii for the new bounds.
 */
public final class DragUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DragUpdateRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DragController controller = (DragController) this.target;
                int[] location = controller.location;
                // The controller's own array is reused for every update and overwritten here.
                controller.getLocationInWindow(location);
                // The window position is stored before the children are laid out and the radii
                // recomputed, which happens in that order.
                controller.windowOffset.set(location[0], location[1]);
                controller.layoutChildren(controller.dragPoint, controller.itemSize, controller.targetSize);
                controller.updateRadii();
                return;
            }
            default:
                // Any other kind throws when the posted runnable runs, not when it is created.
                throw new IllegalStateException("Unknown kind of drag update: " + this.kind);
        }
    }
}
