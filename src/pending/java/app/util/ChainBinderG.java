package app.util;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

/**
 * Registers a chain from ConfigArg 1 wrapped at levels 2 and 3, when the class loads.
 */
public final class ChainBinderG implements Encoder {
    public static final ChainBinderG INSTANCE = new ChainBinderG();

    // Registers nested entries for tags 1 to 3.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        Class<ProtoMessage> secondClass = ProtoMessage.class;
        StringFormatter.register(StringFormatter.createEntry(ProtoMessage.class, StringFormatter.withLevel(StringFormatter.createEntry(secondClass, StringFormatter.withLevel(StringFormatter.createEntry(firstClass, new ConfigArg(1)), 2)), 3)));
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
