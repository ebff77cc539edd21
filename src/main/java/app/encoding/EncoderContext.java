package app.encoding;

import app.encoders.FieldDescriptor;

import java.io.IOException;

/**
 * Where an object encoder writes the fields of the object it encodes; each call returns the context
 * so calls can be chained.
 */
public interface EncoderContext {

    /** Writes {@code value} as {@code field}; defaults (zero, empty, null) are skipped. */
    EncoderContext encodeValueField(FieldDescriptor field, Object value) throws IOException;

    /** Writes a long as {@code field}; zero is skipped. */
    EncoderContext encodeLongField(FieldDescriptor field, long value) throws IOException;
}
