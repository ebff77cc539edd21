/*
 * Singleton Encoder whose class initializer builds a short ProtoMessage descriptor chain; encode
 * never returns normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class ProtoEncoderConfigOneLevel implements Encoder {
    public static final ProtoEncoderConfigOneLevel INSTANCE = new ProtoEncoderConfigOneLevel();

    static {
        // ConfigArg(1) is wrapped by withProperty, then nextTag with 2, then withProperty again
        // before build.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                new ConfigArg(1)), 2)));
    }

    /**
     * Null values throw NullPointerException after casting output; others throw
     * ClassCastException.
     */
    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            EncoderContext context = (EncoderContext) output;
            throw null;
        }
        throw new ClassCastException();
    }
}
