/*
 * Encoder singleton whose encode never returns normally. Class initialization first creates
 * INSTANCE and then hands DescriptorBuilder.build a single withProperty(ProtoMessage,
 * ConfigArg(1)) with no nextTag wrapper.
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

/**
 * A app.encoding.Encoder whose a() always throws; its static block builds a single untagged property.
 */
public final class BareTypeInitB implements app.encoding.Encoder {
    public static final BareTypeInitB INSTANCE = new BareTypeInitB();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // A non-null context that is not an EncoderContext fails this cast with
            // ClassCastException before the NullPointerException below.
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class,
                new ConfigArg(1)));
    }
}
