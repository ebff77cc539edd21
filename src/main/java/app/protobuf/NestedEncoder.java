/*
 * Provides one shared Encoder whose encode never returns normally; only a ClassCastException or a
 * NullPointerException can leave it. The class initializer builds a nested property map through
 * DescriptorBuilder and drops the result.
 */
package app.protobuf;


import app.encoders.ProtoMessage;
import app.util.ConfigArg;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class NestedEncoder implements Encoder {

    public static final NestedEncoder INSTANCE = new NestedEncoder();

    @Override
    public final void encode(Object obj, Object ctx) {
        // Any non-null message fails the type cast; a null one fails on first access.
        if (obj == null) {
            // The cast runs before the throw, so a context that is not an EncoderContext gives
            // ClassCastException instead.
            EncoderContext dataEncoder = (EncoderContext) ctx;
            // Throwing a null reference raises NullPointerException.
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Evaluated from the inside out: ConfigArg(1) sits innermost, and the outer levels pass
        // their maps to nextTag with 2, 3, 4, then 5.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                                new ConfigArg(1)), 2)), 3)), 4)), 5)));

    }
}
