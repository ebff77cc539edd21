/*
 * Creates a shared encoder instance and, when the class loads, passes a three-level
 * DescriptorBuilder chain for ProtoMessage to build. The encode method throws on every call.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderA implements Encoder {
    public static final ChainBinderA INSTANCE = new ChainBinderA();

    // Registers nested entries for tags 1 to 3.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(secondClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object message, Object context) {
        // With a null message, context is cast to EncoderContext and then throw null raises
        // NullPointerException. Any other message gets ClassCastException.
        if (message == null) {
            EncoderContext ctx = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
