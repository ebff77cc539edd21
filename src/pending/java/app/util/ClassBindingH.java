package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.support.Helpers;

public final class ClassBindingH implements Encoder {
    public static final ClassBindingH INSTANCE;
    
    static {
        INSTANCE = new ClassBindingH();
        // Runs once at class initialization, after INSTANCE is set. It registers CancelableTask
        // bound four levels deep, chained with 2, 3 and 4 around ConfigArg(1).
        Helpers.register(Helpers.bind((Class)CancelableTask.class, Helpers.chain(Helpers.bind((Class)CancelableTask.class, Helpers.chain(Helpers.bind((Class)CancelableTask.class, Helpers.chain(Helpers.bind((Class)CancelableTask.class, new ConfigArg(1)), 2)), 3)), 4)));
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
