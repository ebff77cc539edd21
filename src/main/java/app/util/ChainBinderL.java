/*
 * Holds a shared encoder and, when the class initializes, passes build a single withProperty step
 * over ProtoMessage with ConfigArg(1); no nextTag is involved. The encode method throws for every
 * message.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderL implements Encoder {
    public static final ChainBinderL INSTANCE = new ChainBinderL();

    // Registers the entry for tag 1.
    static {
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)));
    }

    @Override
    public final void encode(Object message, Object context) {
        // A null message leads to NullPointerException via throw null.
        if (message == null) {
            EncoderContext ctx = (EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
