package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

/**
 * A app.encoding.Encoder whose a() always throws; its static block builds one property with no tag.
 */
public final class BareTypeInit implements app.encoding.Encoder {
    public static final BareTypeInit INSTANCE = new BareTypeInit();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Runs once at class load; the result is thrown away.
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)));

    }
}
