package app.observers;

import com.taltato.gallery.media.MLKitMediaContentSceneAnalyzer;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * Property observer (owner, property, old value, new value) whose work is chosen by kind. Kind 7
 * watches the network state for the ML Kit scene analyzer: once the network is connected, the
 * analyzer tries again to install its labelling module (it does nothing when the module is
 * installed or being installed).
 */
public final class PropertyObserver implements Function4 {
    public final int kind;
    public final Object target;

    public PropertyObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object owner, Object property, Object oldValue, Object newValue) {
        // kind is fixed at construction. An unknown kind throws rather than being ignored.
        switch (this.kind) {
            case 7:
                // equals also copes with null and non-Boolean values. Only true triggers the work;
                // oldValue is not looked at, so a repeated true retries the install as well.
                if (Boolean.TRUE.equals(newValue)) {
                    ((MLKitMediaContentSceneAnalyzer) this.target).installModule();
                }
                // Kotlin's Function4 callers expect Unit as the result.
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("Unknown property observer kind " + this.kind);
        }
    }
}
