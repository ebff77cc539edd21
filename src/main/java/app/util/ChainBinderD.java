/*
 * Provides one shared encoder whose class initialization hands a four-level DescriptorBuilder
 * chain for ProtoMessage to build. Its encode method always throws.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderD implements Encoder {
    public static final ChainBinderD INSTANCE = new ChainBinderD();

    // Registers nested entries for tags 1 to 4.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        Class<ProtoMessage> thirdClass = ProtoMessage.class;
        // The chain is built inside out: ConfigArg(1) goes to withProperty first, then nextTag
        // adds 2, 3 and 4 around each prior result. The return value of build is not stored.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(thirdClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(secondClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object message, Object context) {
        if (message == null) {
            EncoderContext ctx = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
