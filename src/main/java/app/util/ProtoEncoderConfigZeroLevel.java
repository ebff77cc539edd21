/*
 * Singleton Encoder whose class initializer builds a one-property ProtoMessage descriptor; encode
 * never completes normally.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class ProtoEncoderConfigZeroLevel implements Encoder {
    public static final ProtoEncoderConfigZeroLevel INSTANCE = new ProtoEncoderConfigZeroLevel();

    static {
        // A single withProperty on ProtoMessage.class wraps ConfigArg(1), with no nextTag step,
        // before build.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)));
    }

    /**
     * Null values throw NullPointerException after casting output; other values throw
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
