package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.support.Helpers;

public final class ClassBindingC implements Encoder {
    public static final ClassBindingC INSTANCE;
    
    static {
        INSTANCE = new ClassBindingC();
        // Runs once at class initialization, after INSTANCE is set. It registers CancelableTask
        // bound three levels deep, chained with 2 and 3 around ConfigArg(1).
        Helpers.register(Helpers.bind((Class)CancelableTask.class, Helpers.chain(Helpers.bind((Class)CancelableTask.class, Helpers.chain(Helpers.bind((Class)CancelableTask.class, new ConfigArg(1)), 2)), 3)));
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
