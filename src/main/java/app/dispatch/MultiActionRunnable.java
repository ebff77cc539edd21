package app.dispatch;

import app.task.TaskContext;

import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.media.BeldatecFaceManager;

/**
 * A posted action with an int value: the kind picks what runs on the target.
 */
public final class MultiActionRunnable implements Runnable {
    /** The kind of the two-argument form: the value completes the target's TaskContext. */
    public static final int COMPLETE_CONTEXT = 0;

    public final int value;
    public final int kind;
    public final Object target;

    /**
     * In this constructor the kind sits between value and target.
     */
    public MultiActionRunnable(int value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    public MultiActionRunnable(int value, TaskContext context) {
        // The two-argument form always builds a COMPLETE_CONTEXT action.
        this(value, COMPLETE_CONTEXT, context);
    }

    @Override
    public final void run() {
        switch (kind) {
            case COMPLETE_CONTEXT:
                ((TaskContext) target).resolve(value);
                return;
            case 2:
                // The face store finished loading; value is the last face group id in use.
                ((BeldatecFaceManager) target).onFacesLoaded(value);
                return;
            case 3:
                // The media the filmstrip waited for was added at position value: switch to it.
                ((FilmstripFragment) target).switchToMedia(value);
                return;
            default:
                // Kind 1 has no case here and throws like any unknown kind.
                throw new IllegalStateException("No action of kind " + kind + ".");
        }
    }
}
