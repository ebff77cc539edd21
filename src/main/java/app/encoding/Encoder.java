package app.encoding;

import java.io.IOException;

/**
 * Writes one object to an encoder context (for the protobuf writers, a ProtobufDataEncoder).
 */
public interface Encoder {

    /**
     * The context is untyped; each implementation casts it to the context it expects.
     */
    void encode(Object value, Object context) throws IOException;
}
