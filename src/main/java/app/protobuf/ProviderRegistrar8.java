/*
 * Singleton Encoder whose class initializer calls DescriptorBuilder.build on a ConfigArg of 1
 * wrapped by three withProperty calls on ProtoMessage.class, separated by nextTag calls tagged 2
 * and then 3.
 */
package app.protobuf;

import app.encoders.ProtoMessage;
import app.util.ConfigArg;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ProviderRegistrar8 implements Encoder {
    /**
     * Initialized ahead of the static block, since static initializers run top to bottom; the
     * first use of INSTANCE is what initializes the class and runs build once.
     */
    public static final ProviderRegistrar8 INSTANCE = new ProviderRegistrar8();

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Three nested bindings of ProtoMessage run at class load, with priorities 2 and 3.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 0x2)), 0x3)));
    }
}
