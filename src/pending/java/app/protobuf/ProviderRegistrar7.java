package app.protobuf;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

/**
 * Shared stateless instance.
 */
public final class ProviderRegistrar7 implements Encoder {
    public static final ProviderRegistrar7 INSTANCE = new ProviderRegistrar7();

    @Override
    public final void encode(Object obj, Object obj2) {
        // Every path throws: null gives a NullPointerException, and anything else a
        // ClassCastException.
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Five nested bindings of MediaSetChangeEvent run at class load, with priorities 2 through
        // 5.
        StringFormatter.build(StringFormatter.bind(MediaSetChangeEvent.class, StringFormatter.withPriority(StringFormatter.bind(MediaSetChangeEvent.class, StringFormatter.withPriority(StringFormatter.bind(MediaSetChangeEvent.class, StringFormatter.withPriority(StringFormatter.bind(MediaSetChangeEvent.class, StringFormatter.withPriority(StringFormatter.bind(MediaSetChangeEvent.class, new ConstantHolder(1)), 0x2)), 0x3)), 0x4)), 0x5)));
    }
}
