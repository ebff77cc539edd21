/*
 * Registers a single-level descriptor during static initialization and exposes one shared Encoder
 * instance whose encode throws on every call.
 */
package app.protobuf;

import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class SingleSchemaEncoder implements Encoder {
    public static final SingleSchemaEncoder INSTANCE = new SingleSchemaEncoder();

    static {
        // Builds one ProtoMessage entry tagged with ConfigArg(1).
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1))
        );
    }

    @Override
    public final void encode(Object value, Object output) {
        // A null value first casts output to EncoderContext, then throw null raises
        // NullPointerException; a non-null value throws ClassCastException.
        if (value == null) {
            EncoderContext context = (EncoderContext) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
