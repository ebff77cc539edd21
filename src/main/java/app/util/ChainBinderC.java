/*
 * Creates the shared encoder and, at class initialization, runs two DescriptorBuilder chains over
 * ProtoMessage. An eleven-level chain is kept in a local map, and a single-level chain is the one
 * passed to build. The encode method throws on every call.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import java.util.Collections;
import java.util.HashMap;
import app.encoders.DescriptorBuilder;

public final class ChainBinderC implements Encoder {
    public static final ChainBinderC INSTANCE = new ChainBinderC();

    // Builds nested entries for tags 1 to 11, then registers the entry for tag 12.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        Class<ProtoMessage> thirdClass = ProtoMessage.class;
        Class<ProtoMessage> fourthClass = ProtoMessage.class;
        Class<ProtoMessage> fifthClass = ProtoMessage.class;
        Class<ProtoMessage> sixthClass = ProtoMessage.class;
        Class<ProtoMessage> seventhClass = ProtoMessage.class;
        Class<ProtoMessage> eighthClass = ProtoMessage.class;
        Class<ProtoMessage> ninthClass = ProtoMessage.class;
        Class<ProtoMessage> tenthClass = ProtoMessage.class;
        // The innermost call attaches ConfigArg(1), and each nextTag wraps the result with the
        // next number up to 11. The withProperty result is assigned to a raw HashMap here.
        HashMap entries = DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(tenthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ninthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(eighthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(seventhClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(sixthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(fifthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(fourthClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(thirdClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(secondClass, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11));
        Collections.unmodifiableMap(new HashMap<>(entries));
        // build receives a new chain started from ConfigArg(12); the entries map built above is
        // not passed to it.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(12)));
    }

    @Override
    public final void encode(Object message, Object context) {
        // A null message causes context to be cast to EncoderContext, and then throw null raises
        // NullPointerException. A non-null message raises ClassCastException.
        if (message == null) {
            EncoderContext ctx = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
