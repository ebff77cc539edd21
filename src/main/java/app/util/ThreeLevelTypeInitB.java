/*
 * Encoder singleton whose encode throws NullPointerException for a null value and
 * ClassCastException for any other value. Initializing the class builds four nested ProtoMessage
 * properties, the innermost holding ConfigArg(1).
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class ThreeLevelTypeInitB implements app.encoding.Encoder {
    public static final ThreeLevelTypeInitB INSTANCE = new ThreeLevelTypeInitB();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // This cast throws ClassCastException when context is non-null and not an
            // EncoderContext.
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Read inside out: the innermost level is tagged 2, the next two levels 3 and 4, and the
        // outermost level is untagged.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(
                ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                        new ConfigArg(1)), 2)), 3)), 4)));
    }
}
