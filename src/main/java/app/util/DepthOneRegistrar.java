/*
 * Provides one shared Encoder whose class initialization builds a single ProtoMessage descriptor
 * level with ConfigArg(1). Its encode method never returns normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class DepthOneRegistrar implements Encoder {
    public static final DepthOneRegistrar INSTANCE = new DepthOneRegistrar();

    static {
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)));
    }

    @Override
    public final void encode(Object target, Object context) {
        // Always throws: nothing can be encoded here.
        if (target == null) {
            // A wrongly typed context throws ClassCastException; otherwise throw null raises
            // NullPointerException.
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
