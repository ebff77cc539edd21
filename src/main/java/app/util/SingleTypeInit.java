/*
 * Encoder singleton that rejects every value, null with NullPointerException and anything else
 * with ClassCastException. Loading the class builds a two-level ProtoMessage property through
 * DescriptorBuilder.
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

/**
 * A app.encoding.Encoder whose a() never returns normally; its static block builds two nested property levels.
 */
public final class SingleTypeInit implements app.encoding.Encoder {
    public static final SingleTypeInit INSTANCE = new SingleTypeInit();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // A non-null context of another type throws ClassCastException at this cast instead.
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // The inner withProperty(ProtoMessage, ConfigArg(1)) is tagged 2 by nextTag and becomes
        // the outer property's argument; the outer property has no tag.
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(ProtoMessage.class,
                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(
                                ProtoMessage.class, new ConfigArg(1)), 2))
        );

    }
}
