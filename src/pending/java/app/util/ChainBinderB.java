package app.util;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

/**
 * Encoder whose static block registers nested ProtoMessage entries on class load.
 */
public final class ChainBinderB implements Encoder {
    public static final ChainBinderB INSTANCE = new ChainBinderB();

    // Registers nested entries for tags 1 to 7.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        Class<ProtoMessage> thirdClass = ProtoMessage.class;
        Class<ProtoMessage> fourthClass = ProtoMessage.class;
        Class<ProtoMessage> fifthClass = ProtoMessage.class;
        Class<ProtoMessage> sixthClass = ProtoMessage.class;
        // Nesting runs from ConfigArg 1 at the innermost entry out through levels 2 to 7; changing
        // the order of the wraps changes which level each entry sits at.
        StringFormatter.register(StringFormatter.createEntry(ProtoMessage.class, StringFormatter.withLevel(StringFormatter.createEntry(sixthClass, StringFormatter.withLevel(StringFormatter.createEntry(fifthClass, StringFormatter.withLevel(StringFormatter.createEntry(fourthClass, StringFormatter.withLevel(StringFormatter.createEntry(thirdClass, StringFormatter.withLevel(StringFormatter.createEntry(secondClass, StringFormatter.withLevel(StringFormatter.createEntry(firstClass, new ConfigArg(1)), 2)), 3)), 4)), 5)), 6)), 7)));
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
