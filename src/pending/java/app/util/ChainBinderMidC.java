package app.util;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class ChainBinderMidC implements Encoder {
    public static final ChainBinderMidC INSTANCE = new ChainBinderMidC();

    static {
        // Three nested bindings, with ConfigArg(1) innermost, are registered once during class
        // initialization, after INSTANCE exists.
        StringFormatter.register(StringFormatter.bind(CancelableTask.class, StringFormatter.chain(StringFormatter.bind(CancelableTask.class, StringFormatter.chain(StringFormatter.bind(CancelableTask.class, new ConfigArg(1)), 2)), 3)));
    }

    @Override
    public final void accept(Object obj, Object context) {
        // Only a null value reaches the context; any other value has the wrong type.
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext)context;

            // throw null raises NullPointerException, so accept never returns normally.
            throw null;
        }
        throw new ClassCastException();
    }
}
