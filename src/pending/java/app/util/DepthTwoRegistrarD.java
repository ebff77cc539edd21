package app.util;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

/**
 * Another single-step registrar of the same form.
 */
public final class DepthTwoRegistrarD implements Encoder {
    public static final DepthTwoRegistrarD INSTANCE = new DepthTwoRegistrarD();

    static {
        // Runs once, on class initialization.
        StringFormatter.install(
                StringFormatter.entry(
                        ProtoMessage.class,
                        StringFormatter.step(
                                StringFormatter.entry(ProtoMessage.class, new ConfigArg(1)),
                                2)));
    }

    @Override
    public final void encode(Object target, Object context) {
        // Always throws: nothing can be encoded here.
        if (target == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        // Non-null targets always get ClassCastException.
        throw new ClassCastException();
    }
}
