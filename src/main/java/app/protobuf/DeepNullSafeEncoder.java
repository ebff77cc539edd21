/*
 * Builds one nested descriptor when the class initializes and shares a single encoder instance.
 * The descriptor is assembled inside-out. The innermost ProtoMessage property is seeded with
 * ConfigArg(1), and each nextTag call tags the result before the next withProperty layer wraps it.
 * The tags run 2, 3, 4 and 5 from inside out, and an outer untagged layer is passed to build.
 */
package app.protobuf;

import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoders.DescriptorBuilder;

/**
 * Always-throwing encoder; the static block registers ProtoMessage wrapped four levels deep with
 * tags 2, 3, 4 and 5 applied from inner to outer.
 */
public final class DeepNullSafeEncoder implements Encoder {
    /**
     * Constructed before the static block runs, because static initializers execute in textual
     * order.
     */
    public static final DeepNullSafeEncoder INSTANCE = new DeepNullSafeEncoder();

    static {
        // The value returned by build is not kept.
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
                                                                DescriptorBuilder.withProperty(
                                                                        ProtoMessage.class,
                                                                        DescriptorBuilder.nextTag(
                                                                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)),
                                                                3)),
                                                4)),
                                5)));
    }

    @Override
    public final void encode(Object val, Object uencoder) {
        // A null value raises NullPointerException through throw null, and any other value raises
        // ClassCastException. The uencoder argument is never read.
        if (val == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
