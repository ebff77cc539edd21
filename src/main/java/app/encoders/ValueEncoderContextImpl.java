package app.encoders;

import app.encoding.EncoderContext;

/**
 * Context handed to a ValueEncoder: the field being written and whether defaults are skipped. The
 * object context resets these before every value-encoder call.
 */
public final class ValueEncoderContextImpl {
    /** The object context this value context writes through. */
    public final EncoderContext objectContext;
    public final int mode;
    public boolean encoded;
    /**
     * These are mutable because the object context resets them before every value-encoder call;
     * between calls they keep the last values.
     */
    public FieldDescriptor field;
    public boolean skipDefault;

    public ValueEncoderContextImpl(EncoderContext objectContext, int mode) {
        this.objectContext = objectContext;
        this.mode = mode;
    }
}
