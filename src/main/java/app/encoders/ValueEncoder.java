package app.encoders;

import app.encoding.Encoder;

/**
 * Encoder of a value that is written as one field (not as a nested message); it receives a
 * ValueEncoderContextImpl as its context.
 */
public interface ValueEncoder extends Encoder {
}
