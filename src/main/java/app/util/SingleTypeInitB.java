/*
 * Encoder singleton whose encode ends in NullPointerException for a null value and
 * ClassCastException otherwise. Class initialization builds one ProtoMessage property nested
 * inside another.
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

/**
 * A app.encoding.Encoder whose a() always throws; its static block builds a two-level property tagged 2.
 */
public final class SingleTypeInitB implements app.encoding.Encoder {
    public static final SingleTypeInitB INSTANCE = new SingleTypeInitB();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // The cast throws ClassCastException first when context is non-null and not an
            // EncoderContext.
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // INSTANCE already exists when this runs, since static initializers execute in order. The
        // inner property is tagged 2 and the outer one is untagged.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1))
                , 2)));
    }
}
