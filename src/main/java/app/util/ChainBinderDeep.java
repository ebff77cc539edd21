/*
 * Singleton Encoder whose class initializer builds one descriptor from six nested steps, and whose
 * encode method ends in an exception for every input, null or not.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderDeep implements Encoder {
    public static final ChainBinderDeep INSTANCE = new ChainBinderDeep();

    static {
        // Evaluated innermost first: a ProtoMessage property on ConfigArg(1), then nextTag with 2,
        // another property, and so on up to tag 6; the value build returns is not stored.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)),
                                                3)), 4)), 5)), 6)));
    }

    @Override
    public final void encode(Object encodable, Object context) {
        // Only a null value reaches the context; any other value has the wrong type.
        if (encodable == null) {
            EncoderContext encoderContext = (EncoderContext)context;

            // throw null raises a NullPointerException, so the null case fails too, after the cast
            // above has passed.
            throw null;
        }
        throw new ClassCastException();
    }
}
