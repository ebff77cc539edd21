/*
 * Keeps one shared encoder and, during class initialization, passes a three-level
 * DescriptorBuilder chain over ProtoMessage to build. The encode method always ends in an
 * exception.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderG implements Encoder {
    public static final ChainBinderG INSTANCE = new ChainBinderG();

    // Registers nested entries for tags 1 to 3.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        // Reading from inner to outer: ConfigArg(1) under withProperty, then nextTag 2, then
        // withProperty, then nextTag 3, and finally the outer withProperty on ProtoMessage.class.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(secondClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)), 3)));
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
