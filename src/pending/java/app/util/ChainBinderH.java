package app.util;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

/**
 * Registers a chain of ConfigArg 1 wrapped at levels 2, 3 and 4, when the class loads.
 */
public final class ChainBinderH implements Encoder {
    public static final ChainBinderH INSTANCE = new ChainBinderH();

    // Registers nested entries for tags 1 to 4.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        Class<ProtoMessage> thirdClass = ProtoMessage.class;
        StringFormatter.register(StringFormatter.createEntry(ProtoMessage.class, StringFormatter.withLevel(StringFormatter.createEntry(thirdClass, StringFormatter.withLevel(StringFormatter.createEntry(secondClass, StringFormatter.withLevel(StringFormatter.createEntry(firstClass, new ConfigArg(1)), 2)), 3)), 4)));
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
