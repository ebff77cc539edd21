package app.protobuf;

import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;

public final class ProviderRegistrar1 implements Encoder {
    /**
     * Shared stateless instance; the class keeps no fields, so one copy serves every caller.
     */
    public static final ProviderRegistrar1 INSTANCE = new ProviderRegistrar1();

    @Override
    public final void encode(Object obj, Object obj2) {
        // Every path throws: a null first argument raises a NullPointerException, and anything
        // else a ClassCastException.
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Two bindings of MediaSetChangeEvent run once at class load; the outer one has priority
        // 2.
        StringFormatter.build(StringFormatter.bind(MediaSetChangeEvent.class, StringFormatter.withPriority(StringFormatter.bind(MediaSetChangeEvent.class, new ConstantHolder(1)), 0x2)));
    }
}
