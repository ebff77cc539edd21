package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.support.Helpers;

public final class ClassBindingB implements Encoder {
    public static final ClassBindingB INSTANCE;
    
    static {
        INSTANCE = new ClassBindingB();
        // Runs once at class initialization. It registers a single binding of CancelableTask
        // around ConfigArg(1), with no chained levels.
        Helpers.register(Helpers.bind((Class)CancelableTask.class, new ConfigArg(1)));
    }
    
    @Override
    public final void encode(final Object o, final Object o2) {
        if (o == null) {
            final EncoderContext context = (EncoderContext)o2;
            throw null;
        }
        throw new ClassCastException();
    }
}
