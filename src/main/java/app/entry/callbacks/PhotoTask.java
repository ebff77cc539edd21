package app.entry.callbacks;

import app.core.BaseComponent;
import app.media2.MediaAnalyzerEvents;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Property observer (owner, property, old value, new value) whose work is chosen by kind. Kind 10
 * watches the face manager's faces-ready flag for a face analyzer: once the faces are ready, the
 * analyzer becomes ready.
 */
public final class PhotoTask implements Function4 {
    public final int kind;
    public final BaseComponent target;

    public PhotoTask(int kind, BaseComponent target) {
        // Only kind 10 is accepted, so invoke needs no switch on kind.
        if (kind != 10) {
            throw new IllegalArgumentException("Unknown property observer kind: " + kind);
        }
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
        // Comparing against TRUE also covers null and non-Boolean values, and a change to false
        // leaves IS_READY as it is.
        if (Boolean.TRUE.equals(newValue)) {
            this.target.setProperty(MediaAnalyzerEvents.IS_READY, Boolean.TRUE);
        }
        return Unit.INSTANCE;
    }
}
