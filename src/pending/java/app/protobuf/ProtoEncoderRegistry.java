/*
 * Holds encoder maps keyed by class and serializes an EncodableMessage by passing them to a new
 * ProtobufDataEncoder. The maps are shared by reference, so later registrations are seen by the
 * next encodeToBytes call.
 */
package app.protobuf;

import app.encoding.ProtoEncoderConfig;
import app.encoding.Encoder;
import app.encoding.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoderRegistry implements ProtoEncoderConfig {

    // mutated in place
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final MapEntryEncoder fallbackEncoder;

    // default impl
    public ProtoEncoderRegistry() {
        this.objectEncoders = new HashMap();
        this.valueEncoders = new HashMap();
        this.fallbackEncoder = MapEntryEncoder.DEFAULT_INSTANCE;
    }

    public ProtoEncoderRegistry(HashMap objectEncoders, HashMap valueEncoders,
            MapEntryEncoder fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    @Override
    public ProtoEncoderConfig registerEncoder(Class clazz, Encoder encoder) {
        this.objectEncoders.put(clazz, encoder);
        this.valueEncoders.remove(clazz);
        return this;
    }

    public byte[] encodeToBytes(EncodableMessage obj) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            HashMap objectEncoders = this.objectEncoders;
            ProtobufDataEncoder dataEncoder = new ProtobufDataEncoder(outputStream, objectEncoders, this.valueEncoders, this.fallbackEncoder);
            // Needs an encoder registered for EncodableMessage itself; the message's own class is
            // not looked up.
            Encoder o = (Encoder) objectEncoders.get(EncodableMessage.class);
            if (o == null) {
                // EncodingException is unchecked, since this method declares no throws, so it
                // skips the catch below and reaches the caller.
                throw new EncodingException("No encoder for " + EncodableMessage.class);
            }
            o.encode(obj, dataEncoder);
        } catch (IOException ignored) {
        }
        // Also reached after an IOException, which ends encoding early; the bytes written before
        // it are returned.
        return outputStream.toByteArray();
    }
}
