/*
 * Shares one encoder instance and builds a descriptor at class initialization. A ProtoMessage
 * property seeded with ConfigArg(1) is tagged 2, wrapped and tagged 3, then wrapped once more
 * without a tag and passed to build.
 */
package app.protobuf;

import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoders.DescriptorBuilder;

/**
 * Encoder that always throws on encode; its static block registers a two-level nested wrap of
 * ProtoMessage with tags 2 and 3.
 */
public final class NestedNullSafeEncoder implements Encoder {
    public static final NestedNullSafeEncoder INSTANCE = new NestedNullSafeEncoder();

    static {
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(
                        ProtoMessage.class,
                        DescriptorBuilder.nextTag(
                                DescriptorBuilder.withProperty(
                                        ProtoMessage.class,
                                        DescriptorBuilder.nextTag(
                                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)),
                                3)));
    }

    @Override
    public final void encode(Object val, Object uencoder) {
        // Never completes normally: null gives NullPointerException, and anything else gives
        // ClassCastException.
        if (val == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
