/*
 * Singleton Encoder whose class initialization calls DescriptorBuilder.build once on a deeply
 * nested value: the innermost withProperty on ProtoMessage.class wraps a ConfigArg of 1, then five
 * nextTag calls, tagged 2 through 6 from inside out, are each wrapped in another withProperty, for
 * six withProperty calls in all.
 */
package app.protobuf;

import app.encoders.ProtoMessage;
import app.util.ConfigArg;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ProviderRegistrar2 implements Encoder {
    /**
     * Initialized before the static block since static initializers run in source order; the first
     * access to INSTANCE initializes the class and runs the nested build.
     */
    public static final ProviderRegistrar2 INSTANCE = new ProviderRegistrar2();

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Six nested bindings of ProtoMessage run once at class load, with priorities
        // rising from 2 at the inner level to 6 at the outer.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 0x2)), 0x3)), 0x4)), 0x5)), 0x6)));
    }
}
