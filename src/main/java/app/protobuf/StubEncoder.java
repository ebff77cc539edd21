/*
 * Provides one shared Encoder whose encode only ever throws, ClassCastException for a message or a
 * wrong context and NullPointerException for null. The class initializer builds one ProtoMessage
 * property map with ConfigArg(1) and drops it.
 */
package app.protobuf;


import app.encoders.ProtoMessage;
import app.util.ConfigArg;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class StubEncoder implements Encoder {

    public static final StubEncoder INSTANCE = new StubEncoder();

    @Override
    public final void encode(Object obj, Object ctx) {
        // Any non-null message fails the type cast; a null one fails on first access.
        if (obj == null) {
            EncoderContext dataEncoder = (EncoderContext) ctx;
            // Throwing a null reference raises NullPointerException.
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                new ConfigArg(1)));

    }
}
