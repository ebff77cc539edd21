/*
 * Shares one encoder instance and, at class initialization, builds a descriptor in which a
 * ConfigArg(1)-seeded ProtoMessage property is tagged 2 and wrapped by an outer ProtoMessage
 * property.
 */
package app.protobuf;

import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoders.DescriptorBuilder;

public final class NullSafeEncoder implements Encoder {

    public static final NullSafeEncoder INSTANCE = new NullSafeEncoder();

    static {
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(
                        ProtoMessage.class,
                        DescriptorBuilder.nextTag(
                                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)));
    }

    @Override
    public final void encode(Object val, Object uencoder) {
        // Null gives NullPointerException, and anything else gives ClassCastException.
        if (val == null) {
            throw null;
        }
        throw new ClassCastException();
    }
}
