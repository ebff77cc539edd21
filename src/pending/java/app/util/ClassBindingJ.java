package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.support.Helpers;

public final class ClassBindingJ implements Encoder {
    public static final ClassBindingJ INSTANCE;
    
    static {
        INSTANCE = new ClassBindingJ();
        // Runs once at class initialization. It registers CancelableTask bound two levels deep,
        // chained with 2 around ConfigArg(1).
        Helpers.register(Helpers.bind((Class)CancelableTask.class, Helpers.chain(Helpers.bind((Class)CancelableTask.class, new ConfigArg(1)), 2)));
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
