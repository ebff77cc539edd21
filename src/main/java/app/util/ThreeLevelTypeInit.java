/*
 * Encoder singleton whose encode always ends in an exception. Initializing the class creates
 * INSTANCE and then builds four nested withProperty(ProtoMessage, …) levels, the innermost holding
 * ConfigArg(1).
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

/**
 * A app.encoding.Encoder whose a() always throws; its static block nests four tagged property levels.
 */
public final class ThreeLevelTypeInit implements app.encoding.Encoder {
    /**
     * Created before the static block runs, so the descriptor build happens on first use of the
     * class.
     */
    public static final ThreeLevelTypeInit INSTANCE = new ThreeLevelTypeInit();

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            // A non-null context that is not an EncoderContext throws ClassCastException here
            // rather than reaching the NullPointerException.
            app.encoding.EncoderContext encoderContext = (app.encoding.EncoderContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

	static {
        // The three nextTag calls tag the levels 2, 3 and 4 from inner to outer, and the outermost
        // withProperty carries no tag; ThreeLevelTypeInitB and ThreeLevelTypeInitC build the same
        // shape.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(
                ProtoMessage.class, DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                        DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                DescriptorBuilder.nextTag(DescriptorBuilder.withProperty(ProtoMessage.class,
                                        new ConfigArg(1)), 2)), 3)), 4)));
    }
}
