/*
 * Encoder singleton whose encode never returns normally. Its class initializer builds five nested
 * withProperty(ProtoMessage, …) levels through DescriptorBuilder.
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

/**
 * A app.encoding.Encoder whose a() always throws: a NullPointerException when value is null, otherwise a
 * ClassCastException.
 */
public final class DeepChainedTypeInit implements app.encoding.Encoder {
    /**
     * Static initializers run in textual order, so this instance exists before the descriptor
     * build below. The first use of the class, such as reading INSTANCE, runs that build once.
     */
    public static final DeepChainedTypeInit INSTANCE = new DeepChainedTypeInit();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // A non-null context of another type makes this cast throw ClassCastException instead
            // of the NullPointerException.
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // Built inside out: ConfigArg(1) goes into the innermost property, which nextTag tags 2.
        // Each wrapping level is tagged one higher (3, 4, then 5), and the outermost withProperty
        // carries no tag.
        DescriptorBuilder.build(
                DescriptorBuilder.withProperty(
                        ProtoMessage.class,
                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(
                                        ProtoMessage.class,
                                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                                        new ConfigArg(1)), 2)),
                                                3)), 4)), 5)
        ));
    }
}
