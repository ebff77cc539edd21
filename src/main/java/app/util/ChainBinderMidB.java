/*
 * Singleton Encoder whose class initializer builds a descriptor from three nested steps; encode
 * throws an exception for every input.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderMidB implements Encoder {
    public static final ChainBinderMidB INSTANCE = new ChainBinderMidB();

    static {
        // Innermost first: a ProtoMessage property on ConfigArg(1), nextTag with 2, another
        // property, then nextTag with 3; build's result is not kept.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object encodable, Object context) {
        // Only a null value reaches the context; any other value has the wrong type.
        if (encodable == null) {
            EncoderContext encoderContext = (EncoderContext)context;

            // throw null raises a NullPointerException, so a null value fails as well.
            throw null;
        }
        throw new ClassCastException();
    }
}
