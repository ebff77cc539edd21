package app.protobuf;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class ProviderRegistrar5 implements Encoder {
    /**
     * Shared stateless instance.
     */
    public static final ProviderRegistrar5 INSTANCE = new ProviderRegistrar5();

    @Override
    public final void encode(Object obj, Object obj2) {
        // Every path throws.
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Two bindings of MediaSetChangeEvent run at class load; the outer one has priority 2.
        StringFormatter.build(StringFormatter.bind(MediaSetChangeEvent.class, StringFormatter.withPriority(StringFormatter.bind(MediaSetChangeEvent.class, new ConstantHolder(1)), 0x2)));
    }
}
