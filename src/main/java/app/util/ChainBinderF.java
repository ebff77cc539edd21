/*
 * Sets up one shared encoder and, at class load, builds a two-level DescriptorBuilder chain for
 * ProtoMessage. ConfigArg(1) is wrapped by withProperty, then by nextTag with 2, then by
 * withProperty again before build.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderF implements Encoder {
    public static final ChainBinderF INSTANCE = new ChainBinderF();

    // Registers nested entries for tags 1 and 2.
    static {
        Class<ProtoMessage> firstClass = ProtoMessage.class;
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(firstClass, new ConfigArg(1)), 2)));
    }

    @Override
    public final void encode(Object message, Object context) {
        // A null message ends in NullPointerException; any other message ends in
        // ClassCastException.
        if (message == null) {
            EncoderContext ctx = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
