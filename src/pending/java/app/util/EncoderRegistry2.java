/*
 * Registry from classes to Encoder instances that serializes a ServiceBundle into bytes.
 * registerEncoder fills encoders and returns this for chaining. encode wraps a fresh
 * ByteArrayOutputStream, both maps and the fallback in an EncoderContextImpl, then hands it with
 * the bundle to the encoder registered for ServiceBundle.
 */
package app.util;

import app.encoding.Encoder;
import app.encoding.EncodingException;
import app.encoding.ProtoEncoderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class EncoderRegistry2 implements ProtoEncoderConfig {
  public final HashMap encoders;
  public final HashMap valueEncoders;
  public final PropertyStateHolder fallbackEncoder;

  public EncoderRegistry2(HashMap encoders, HashMap valueEncoders, PropertyStateHolder fallbackEncoder) {
    this.encoders = encoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  public EncoderRegistry2() {
    this(new HashMap(), new HashMap(), PropertyStateHolder.DEFAULT);
  }

  @Override
  public ProtoEncoderConfig registerEncoder(Class key, Encoder value) {
    this.encoders.put(key, value);
    // A class registered here is dropped from valueEncoders, and registering it again replaces the
    // earlier encoder.
    this.valueEncoders.remove(key);
    return this;
  }

  public byte[] encode(ServiceBundle service) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      writeEncodedValue(new EncoderContextImpl(output, this.encoders, this.valueEncoders, this.fallbackEncoder), service);
    } catch (IOException e) {
    }
    // An IOException is ignored, so whatever bytes were written before it, possibly none, are
    // returned.
    return output.toByteArray();
  }

  private void writeEncodedValue(EncoderContextImpl context, ServiceBundle service) throws IOException {
      // Only the ServiceBundle entry is consulted; without one, EncodingException is thrown.
      Encoder encoder = (Encoder) this.encoders.get(ServiceBundle.class);
      if (encoder != null) {
        encoder.encode(service, context);
        return;
      }
      throw new EncodingException("No encoder for " + ServiceBundle.class);
  }
}
