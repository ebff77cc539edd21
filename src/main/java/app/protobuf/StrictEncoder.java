/*
 * Encoder with one shared INSTANCE. Loading the class builds a DescriptorBuilder descriptor for
 * ProtoMessage with ConfigArg(1). encode never returns normally: each of its two branches ends by
 * throwing.
 */
package app.protobuf;

import app.encoders.ProtoMessage;
import app.util.ConfigArg;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class StrictEncoder implements Encoder {
    public static final StrictEncoder INSTANCE = new StrictEncoder();

    static {
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)));
    }

    @Override
    public final void encode(Object obj, Object dataEncoder) {
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) dataEncoder;
            throw null;
        }
        throw new ClassCastException();
    }
}
