/*
 * Holds one shared encoder and, during class initialization, passes a seven-level
 * DescriptorBuilder chain over ProtoMessage to build. The encode method ends in an exception on
 * every path.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderB implements Encoder {
    /**
     * This instance is assigned before the static block runs, because Java runs static
     * initializers in textual order.
     */
    public static final ChainBinderB INSTANCE = new ChainBinderB();

    // Registers nested entries for tags 1 to 7.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        Class<ProtoMessage> thirdClass = ProtoMessage.class;
        Class<ProtoMessage> fourthClass = ProtoMessage.class;
        Class<ProtoMessage> fifthClass = ProtoMessage.class;
        Class<ProtoMessage> sixthClass = ProtoMessage.class;
        // The chain is evaluated innermost first: withProperty is applied to ConfigArg(1), then
        // nextTag numbers 2 through 7 each wrap the previous result. All six locals are
        // ProtoMessage.class.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(sixthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(fifthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(fourthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(thirdClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(secondClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)), 3)), 4)), 5)), 6)), 7)));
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
