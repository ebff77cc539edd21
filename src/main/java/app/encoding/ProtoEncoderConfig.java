package app.encoding;

/**
 * Registry side of an encoder: maps a model class to the encoder that writes it.
 */
public interface ProtoEncoderConfig {

    /**
     * The return type lets registrations be chained.
     */
    ProtoEncoderConfig registerEncoder(Class clazz, Encoder encoder);
}
