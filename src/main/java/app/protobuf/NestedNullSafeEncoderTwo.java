/*
 * Shares one encoder instance and builds a descriptor during class initialization. The innermost
 * ProtoMessage property, seeded with ConfigArg(1), gets tag 2. The next two wrapping layers get
 * tags 3 and 4, and a final untagged layer encloses them before build is called. The result of
 * build is not stored.
 */
package app.protobuf;

import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoders.DescriptorBuilder;

/**
 * Always-throwing encoder; its static block registers ProtoMessage wrapped three levels deep with
 * tags 2, 3 and 4 from inner to outer.
 */
public final class NestedNullSafeEncoderTwo implements Encoder {
    /**
     * Assigned before the static block executes, following textual initializer order.
     */
    public static final NestedNullSafeEncoderTwo INSTANCE = new NestedNullSafeEncoderTwo();

    static {
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(
                        ProtoMessage.class,
                        DescriptorBuilder.nextTag(
                                DescriptorBuilder.withProperty(
                                        ProtoMessage.class,
                                        DescriptorBuilder.nextTag(
                                                DescriptorBuilder.withProperty(
                                                        ProtoMessage.class,
                                                        DescriptorBuilder.nextTag(
                                                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)),
                                                3)),
                                4)));
    }

    @Override
    public final void encode(Object val, Object uencoder) {
        // Null raises NullPointerException via throw null, and any other value raises
        // ClassCastException. The second argument is ignored.
        if (val == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
