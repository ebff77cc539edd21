/*
 * Writes a Map.Entry into an EncoderContext as two fields: the key under
 * ProtobufDataEncoder.KEY_DESCRIPTOR, then the value under VALUE_DESCRIPTOR. The int given to the
 * constructor picks the behavior. Only 0 encodes entries.
 */
package app.protobuf;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoding.EncodingException;

public final class MapEntryEncoder implements Encoder {
    public static final MapEntryEncoder MAP_ENTRY_INSTANCE = new MapEntryEncoder(0);
    public static final MapEntryEncoder DEFAULT_INSTANCE = new MapEntryEncoder(1);
    public final int type;

    public MapEntryEncoder(int type) {
        this.type = type;
    }

    @Override
    public void encode(Object object, Object context) throws IOException {
        // MAP_ENTRY_INSTANCE (0) takes the entry branch. DEFAULT_INSTANCE (1) falls to default, so
        // a String yields "Couldn't find encoder for type java.lang.String".
        switch (type) {
            case 0:
                // Both casts are unchecked, so a non-entry object or a context that is not an
                // EncoderContext throws ClassCastException.
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) object;
                EncoderContext encoderContext = (EncoderContext) context;
                Charset charset = ProtobufDataEncoder.UTF8_CHARSET;
                Object key = entry.getKey();
                encoderContext.encodeValueField(ProtobufDataEncoder.KEY_DESCRIPTOR, key);
                encoderContext.encodeValueField(ProtobufDataEncoder.VALUE_DESCRIPTOR, entry.getValue());
                return;
            default:
                // A null object makes getClass throw NullPointerException before the message is
                // built.
                throw new EncodingException(
                        "Couldn't find encoder for type " + object.getClass().getCanonicalName());
        }
    }
}
