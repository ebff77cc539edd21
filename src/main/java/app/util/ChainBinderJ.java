/*
 * Creates a shared encoder and, while the class initializes, hands build a five-level
 * DescriptorBuilder chain for ProtoMessage. The encode method never returns normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderJ implements Encoder {
    /**
     * Static initializers run in source order, so this instance is set before the chain below is
     * built.
     */
    public static final ChainBinderJ INSTANCE = new ChainBinderJ();

    // Registers nested entries for tags 1 to 5.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        Class<ProtoMessage> thirdClass = ProtoMessage.class;
        Class<ProtoMessage> fourthClass = ProtoMessage.class;
        // Read from the inside: withProperty over ConfigArg(1), then nextTag numbers 2 to 5, with
        // each result wrapped by withProperty. All four locals equal ProtoMessage.class.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(fourthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(thirdClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(secondClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)), 3)), 4)), 5)));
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
