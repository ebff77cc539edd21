package app.encoding;

/**
 * Thrown when a value cannot be encoded, for example when no encoder is registered for its class
 * or a field has no tag.
 */
public class EncodingException extends RuntimeException {

    /**
     * It is unchecked, so it can leave encode, which declares only IOException.
     */
    public EncodingException(String message) {
        super(message);
    }
}
