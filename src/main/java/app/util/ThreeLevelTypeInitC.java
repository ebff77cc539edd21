/*
 * Encoder singleton that throws for every value, NullPointerException if null and
 * ClassCastException otherwise. The class initializer builds a four-level ProtoMessage property,
 * the innermost level holding ConfigArg(1).
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class ThreeLevelTypeInitC implements app.encoding.Encoder {
    public static final ThreeLevelTypeInitC INSTANCE = new ThreeLevelTypeInitC();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // With a non-null context of another type, this cast throws ClassCastException first.
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once per class load, after INSTANCE; nextTag tags the inner levels 2, 3 and 4, and
        // the outermost withProperty has no tag.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(
                ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                        new ConfigArg(1)), 2)), 3)), 4)));
    }
}
