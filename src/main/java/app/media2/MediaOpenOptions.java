package app.media2;

/**
 * What a media file is opened for: decoding its content (read only) or writing it.
 */
public enum MediaOpenOptions {
    DECODE_CONTENT,
    /**
     * DecodeTypeSwitchMap indexes by ordinal and marks only WRITE as a usage it cannot serve.
     */
    WRITE
}
