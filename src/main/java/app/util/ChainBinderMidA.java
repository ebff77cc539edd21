/*
 * Singleton Encoder whose class initializer builds a descriptor from three nested steps; encode
 * throws for every input.
 */
package app.util;


import app.encoders.ProtoMessage;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoders.DescriptorBuilder;

public final class ChainBinderMidA implements Encoder {
  public static final ChainBinderMidA INSTANCE = new ChainBinderMidA();
  static {
    // Innermost first: a ProtoMessage property on ConfigArg(1), nextTag with 2, another property,
    // then nextTag with 3; build's result is not kept.
    DescriptorBuilder.build(DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(
      DescriptorBuilder.withProperty(ProtoMessage.class, DescriptorBuilder.nextTag(
      DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1)), 2)), 3)));
  }
  @Override
  public final void encode(Object obj, Object context) {
    // Only a null value reaches the context; any other value has the wrong type.
    if (obj == null) {
      EncoderContext encoderContext = (EncoderContext) context;

      // throw null raises a NullPointerException, so a null value fails as well.
      throw null;
    }
    throw new ClassCastException();
  }
}
