package app.core;

import kotlin.jvm.functions.Function2;

/**
 * A two-argument function wrapped around another. Kind 6 calls the wrapped one with its arguments
 * swapped, which turns an ascending comparison into a descending one.
 */
public final class WrappedFunction implements Function2 {
    public final int kind;
    public final Function2 wrapped;

    public WrappedFunction(int kind, Function2 wrapped) {
        this.kind = kind;
        this.wrapped = wrapped;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Only kind 6 is handled; any other kind throws on each call, not when the wrapper is
        // built.
        switch (kind) {
            case 6:
                return wrapped.invoke(second, first);
            default:
                throw new IllegalStateException("No wrapped function of kind " + kind + ".");
        }
    }
}
