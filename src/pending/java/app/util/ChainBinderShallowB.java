package app.util;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class ChainBinderShallowB implements Encoder {
    public static final ChainBinderShallowB INSTANCE = new ChainBinderShallowB();
    static {
        // Registered once during class initialization, after INSTANCE above has been built.
        StringFormatter.register(StringFormatter.bind(CancelableTask.class, StringFormatter.chain(StringFormatter.bind(CancelableTask.class, new ConfigArg(1)), 2)));
    }
    @Override
    public final void accept(Object obj, Object receiver) {
        // Only a null value reaches the context; any other value has the wrong type.
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext)receiver;
            // throw null raises NullPointerException, so accept never returns normally.
            throw null;
        }
        throw new ClassCastException();
    }
}
