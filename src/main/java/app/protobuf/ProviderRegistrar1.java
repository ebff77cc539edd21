/*
 * Singleton Encoder whose class initialization calls DescriptorBuilder.build once, on a value made
 * by wrapping a ConfigArg of 1 in withProperty for ProtoMessage.class, tagging it with nextTag,
 * then wrapping that in withProperty again.
 */
package app.protobuf;

import app.encoders.ProtoMessage;
import app.util.ConfigArg;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ProviderRegistrar1 implements Encoder {
    /**
     * Created in the same class initialization, before the static block below, since static
     * initializers run in source order; the first read of INSTANCE therefore also triggers the
     * build call.
     */
    public static final ProviderRegistrar1 INSTANCE = new ProviderRegistrar1();

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Two bindings of ProtoMessage run once at class load; the outer one has priority
        // 2.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 0x2)));
    }
}
