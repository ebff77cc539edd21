/*
 * Provides one shared Encoder whose encode only ever throws, ClassCastException for a message or a
 * wrong context and NullPointerException for null. The class initializer builds a single-level
 * ProtoMessage property map holding ConfigArg(1) and drops it.
 */
package app.protobuf;


import app.encoders.ProtoMessage;
import app.util.ConfigArg;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class StubMessageEncoder implements Encoder {

    public static final StubMessageEncoder INSTANCE = new StubMessageEncoder();

    @Override
    public final void encode(Object obj, Object ctx) {
        // Any non-null message fails the type cast; a null one fails on first access.
        if (obj == null) {
            EncoderContext dataEncoder = (EncoderContext) ctx;
            throw null;
        }
        throw new ClassCastException();
    }

    static {

        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,

                new ConfigArg(1)));
    }
}
