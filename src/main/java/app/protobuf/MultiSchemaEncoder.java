/*
 * Builds a nested ProtoMessage descriptor once, when the class loads, and exposes one shared
 * Encoder instance whose encode always throws.
 */
package app.protobuf;

import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.util.StringFormatter;
import app.encoders.DescriptorBuilder;

public final class MultiSchemaEncoder implements Encoder {
    public static final MultiSchemaEncoder INSTANCE = new MultiSchemaEncoder();

    static {
        // Entries nest innermost first. The classA entry carries ConfigArg(1), and each
        // enclosing withTag adds 2, 3 and then 4 around a further ProtoMessage entry.
        Class classA = ProtoMessage.class;
        // classA, classB and classC all name the same ProtoMessage class, so every nesting level
        // uses one message type.
        Class classB = ProtoMessage.class;

        Class classC = ProtoMessage.class;
        // The value returned by build is discarded; the call runs for its effect during static
        // initialization, after INSTANCE has already been assigned.
        DescriptorBuilder.build(DescriptorBuilder.withProperty(
                ProtoMessage.class,
                DescriptorBuilder.nextTag(
                        DescriptorBuilder.withProperty(
                                classC,
                                DescriptorBuilder.nextTag(
                                        DescriptorBuilder.withProperty(
                                                classB,
                                                DescriptorBuilder.nextTag(
                                                        DescriptorBuilder.withProperty(classA, new ConfigArg(1)),
                                                        2
                                                )
                                        ),
                                        3
                                )
                        ),
                        4
                )
        ));
    }

    @Override
    public final void encode(Object value, Object output) {
        // For a null value, output is cast to EncoderContext first, so a different output type
        // throws ClassCastException; otherwise throw null raises NullPointerException.
        if (value == null) {
            EncoderContext context = (EncoderContext) output;
            throw null;
        }
        // Any non-null value throws ClassCastException, so encode never completes normally.
        throw new ClassCastException();
    }
}
