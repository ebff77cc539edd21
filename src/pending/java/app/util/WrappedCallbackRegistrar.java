package app.util;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;

public final class WrappedCallbackRegistrar implements Encoder {
    public static final WrappedCallbackRegistrar instance = new WrappedCallbackRegistrar();

    /**
     * Any non-null object throws ClassCastException, and a null one throws a NullPointerException.
     */
    @Override // app.encoding.Encoder
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        StringFormatter.register(StringFormatter.createCallback(CancelableTask.class, StringFormatter.withFlags(StringFormatter.createCallback(CancelableTask.class, new Action(1)), 2)));
    }
}
