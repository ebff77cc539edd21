/*
 * Exposes a single shared encoder and, while the class initializes, passes a nine-level
 * DescriptorBuilder chain over ProtoMessage to build. Both paths of encode end in an exception, so
 * encode never completes normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderE implements Encoder {
    /**
     * This instance is created before the static block, since static initializers run in source
     * order.
     */
    public static final ChainBinderE INSTANCE = new ChainBinderE();

    // Registers nested entries for tags 1 to 9.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        Class<ProtoMessage> thirdClass = ProtoMessage.class;
        Class<ProtoMessage> fourthClass = ProtoMessage.class;
        Class<ProtoMessage> fifthClass = ProtoMessage.class;
        Class<ProtoMessage> sixthClass = ProtoMessage.class;
        Class<ProtoMessage> seventhClass = ProtoMessage.class;
        Class<ProtoMessage> eighthClass = ProtoMessage.class;
        // The eight locals and the outermost argument are all the same ProtoMessage.class.
        // Starting from ConfigArg(1), nextTag wraps the chain with 2 through 9, with one
        // withProperty between each.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(eighthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(seventhClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(sixthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(fifthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(fourthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(thirdClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(secondClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)));
    }

    @Override
    public final void encode(Object message, Object context) {
        // A null message triggers the EncoderContext cast and then a NullPointerException from
        // throw null.
        if (message == null) {
            EncoderContext ctx = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
