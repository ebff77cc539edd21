package app.util;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

/**
 * Static block registers a nine-level ProtoMessage entry chain on class load.
 */
public final class ChainBinderE implements Encoder {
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
        // Innermost ConfigArg 1, wrapped outward at levels 2 through 9; each wrap holds the
        // previous entry.
        StringFormatter.register(StringFormatter.createEntry(ProtoMessage.class, StringFormatter.withLevel(StringFormatter.createEntry(eighthClass, StringFormatter.withLevel(StringFormatter.createEntry(seventhClass, StringFormatter.withLevel(StringFormatter.createEntry(sixthClass, StringFormatter.withLevel(StringFormatter.createEntry(fifthClass, StringFormatter.withLevel(StringFormatter.createEntry(fourthClass, StringFormatter.withLevel(StringFormatter.createEntry(thirdClass, StringFormatter.withLevel(StringFormatter.createEntry(secondClass, StringFormatter.withLevel(StringFormatter.createEntry(firstClass, new ConfigArg(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)));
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
