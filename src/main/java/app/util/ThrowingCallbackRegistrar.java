/*
 * An Encoder whose encode always throws: a null first argument reaches throw null, which the JVM
 * raises as NullPointerException, and any other value raises ClassCastException.
 */
package app.util;



import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class ThrowingCallbackRegistrar implements Encoder {
    public static final ThrowingCallbackRegistrar instance = new ThrowingCallbackRegistrar();

    @Override // app.encoding.Encoder
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncoderContext encoderContext = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Runs once when the class loads and builds a descriptor with one ProtoMessage property
        // given ConfigArg(1).
        DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)));
    }
}
