/*
 * Singleton Encoder whose class initializer builds a ProtoMessage descriptor chain with three
 * nextTag steps; encode never completes normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class ProtoEncoderConfigThreeLevel implements Encoder {
    public static final ProtoEncoderConfigThreeLevel INSTANCE = new ProtoEncoderConfigThreeLevel();

    static {
        // ConfigArg(1) is wrapped in withProperty on ProtoMessage.class, then nextTag with 2, 3
        // and 4 in turn, each followed by another withProperty, before build.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                new ConfigArg(1)), 2)), 3)), 4)));
    }

    /**
     * A null value casts output to EncoderContext and throws NullPointerException; non-null values
     * throw ClassCastException.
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
