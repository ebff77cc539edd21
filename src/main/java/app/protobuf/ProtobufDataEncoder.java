/*
 * Writes values in protobuf wire format to the stream held in output, and encodeObject picks the
 * wire type from each value's runtime class. Each key is the tag from the field's ProtoMessage
 * property shifted left three bits and ORed with the wire type. Nested messages go through
 * encodeNested, which points output at a counting stream for a sizing pass, restores it, then
 * writes the key, the length and the message. Class-specific encoders come from the two maps, and
 * a single ValueEncoderContextImpl is reused for every value encoder call.
 */
package app.protobuf;

import app.encoders.ProtoEnumValued;
import app.util.ConfigArg;
import app.encoders.ProtoMessage;
import app.util.CountingOutputStream;
import app.encoders.ValueEncoderContextImpl;
import app.util.StringFormatter;
import app.encoding.Encoder;
import app.encoding.EncoderContext;
import app.encoding.EncodingException;
import app.encoders.FieldDescriptor;
import app.encoders.ValueEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import app.encoders.DescriptorBuilder;

public final class ProtobufDataEncoder implements EncoderContext {

    /**
     * encodeObject overwrites its encoded, field and skipDefault fields before each value encoder
     * runs, so a value encoder that encodes another such value through this object resets them.
     */
    public final ValueEncoderContextImpl valueEncoderContext = new ValueEncoderContextImpl(this, 1);
    /**
     * Not final because encodeNested swaps in a counting stream during the sizing pass, so every
     * write must go through this field rather than a saved reference.
     */
    public OutputStream output;

    public final HashMap objectEncoders;
    public final HashMap valueEncoders;
    public final MapEntryEncoder fallbackEncoder;


    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public ProtobufDataEncoder(ByteArrayOutputStream output, HashMap objectEncoders, HashMap valueEncoders, MapEntryEncoder fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;

    }

    /**
     * Reads the tag from the field's ProtoMessage property and throws EncodingException when the
     * field has none.
     */
    public static int getFieldNumber(FieldDescriptor field) {
        ProtoMessage protobuf = (ProtoMessage) field.getProperty(ProtoMessage.class);
        ConfigArg marker = null;
        if (protobuf != null) {
            // The property must be a ConfigArg; any other ProtoMessage implementation fails here
            // with ClassCastException.
            marker = (ConfigArg) protobuf;
        } else {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return marker.tag;
    }

    /**
     * Encodes `value` as `field`.
     *
     * <p>{@code skipDefault} - whether to skip encoding default values, unsurprisingly.
     */
    public void encodeObject(FieldDescriptor field, Object value, boolean skipDefault)
            throws IOException {
        // Null writes nothing, whatever skipDefault says.
        if (value == null) {
            return;
        } else if (value instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) value;
            // Inside a collection an empty string is still written, because elements are passed
            // with skipDefault false.
            if (skipDefault && charSequence.length() == 0) {
                return;
            }
            byte[] bytes = charSequence.toString().getBytes(UTF8_CHARSET);
            // Wire type 2, length-delimited: for field 3, "hi" becomes 0x1A, 0x02, then its two
            // UTF-8 bytes.
            writeVarint32(getFieldNumber(field) << 3 | 2);
            writeVarint32(bytes.length);
            output.write(bytes);
        } else if (value instanceof Collection) {
            // Each element becomes its own field with the same tag, and skipDefault is false so
            // zeros are kept.
            for (Object o : (Collection) value) {
                encodeObject(field, o, false);
            }
        } else if (value instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                // Each entry becomes a nested length-delimited message under this field, written
                // by DEFAULT_CONFIG.
                encodeNested(DEFAULT_CONFIG, field, entry, false);
            }
        } else if (value instanceof Double) {
            // Double and Float must be tested before the general Number branch, or they would be
            // written as varints of their truncated long values.
            double doubleValue = (double) (Double) value;
            // -0.0 also equals 0 and is skipped; NaN is not.
            if (skipDefault && doubleValue == 0) {
                return;
            }
            // Wire type 1: eight bytes, little-endian.
            writeVarint32(getFieldNumber(field) << 3 | 1);
            ByteBuffer buf = ByteBuffer.allocate(Double.SIZE / Byte.SIZE);
            ByteOrder endianness = ByteOrder.LITTLE_ENDIAN;
            buf.order(endianness);
            output.write(buf.putDouble(doubleValue).array());
        } else if (value instanceof Float) {
            float floatValue = (float) (Float) value;
            if (skipDefault && floatValue == 0) {
                return;
            }
            // Wire type 5: four bytes, little-endian.
            writeVarint32(getFieldNumber(field) << 3 | 5);
            ByteBuffer buf = ByteBuffer.allocate(Float.SIZE / Byte.SIZE);
            ByteOrder endianness = ByteOrder.LITTLE_ENDIAN;
            buf.order(endianness);
            output.write(buf.putFloat(floatValue).array());
        } else if (value instanceof Number) {
            // Any other Number is narrowed with longValue and written as a wire-type-0 varint.
            long longValue = ((Number) value).longValue();
            if (skipDefault && longValue == 0) {
                return;
            }
            ProtoMessage protobuf = (ProtoMessage) field.getProperty(ProtoMessage.class);
            ConfigArg marker = null;
            if (protobuf != null) {
                marker = (ConfigArg) protobuf;
            } else {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(marker.tag << 3);
            writeVarint64(longValue);
        } else if (value instanceof Boolean) {
            // true is written as 1; false becomes 0, which skipDefault drops.
            encodeInt(field, ((boolean) (Boolean) value) ? 1 : 0, skipDefault);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            if (skipDefault && bytes.length == 0) {
                return;
            }
            writeVarint32(getFieldNumber(field) << 3 | 2);
            writeVarint32(bytes.length);
            output.write(bytes);
        } else {
            // Lookup is by exact runtime class, so a subclass of a registered class does not match
            // and falls through.
            Encoder objectEncoder = (Encoder) this.objectEncoders.get(value.getClass());
            if (objectEncoder != null) {
                encodeNested(objectEncoder, field, value, skipDefault);
                return;
            }
            ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(value.getClass());
            if (valueEncoder != null) {
                valueEncoderContext.encoded = false;
                valueEncoderContext.field = field;
                valueEncoderContext.skipDefault = skipDefault;
                valueEncoder.encode(value, valueEncoderContext);
                return;
            }
            if (value instanceof ProtoEnumValued) {
                // Enums always pass skipDefault true, so a number or ordinal of zero is never
                // written.
                encodeInt(field, ((ProtoEnumValued) value).getNumber(), true);
            } else if (value instanceof Enum) {
                encodeInt(field, ((Enum) value).ordinal(), true);
            } else {
                // A value matching nothing above goes to the fallback encoder as a nested message.
                encodeNested(fallbackEncoder, field, value, skipDefault);
            }
        }
    }

    /**
     * Writes a wire-type-0 key and a 32-bit varint; negative values take five bytes because
     * writeVarint32 shifts without sign.
     */
    public void encodeInt(FieldDescriptor field, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }

        ProtoMessage protobuf = (ProtoMessage) field.getProperty(ProtoMessage.class);
        ConfigArg marker = null;
        if (protobuf != null) {
            marker = (ConfigArg) protobuf;
        } else {
            throw new EncodingException("Field has no @Protobuf config");
        }
        writeVarint32(marker.tag << 3);
        writeVarint32(value);
    }

    @Override
    public EncoderContext encodeLongField(FieldDescriptor field, long value) throws IOException {
        // Zero is always skipped here, with no flag; returning this lets field calls be chained.
        if (value != 0) {
            ProtoMessage protobuf = (ProtoMessage) field.getProperty(ProtoMessage.class);
            ConfigArg marker = null;
            if (protobuf != null) {
                marker = (ConfigArg) protobuf;
            } else {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(marker.tag << 3);
            writeVarint64(value);
        }
        return this;
    }

    @Override
    public EncoderContext encodeValueField(FieldDescriptor field, Object value) throws IOException {
        // Values from an encoder context always skip defaults.
        encodeObject(field, value, true);
        return this;
    }

    public void encodeNested(Encoder encoder, FieldDescriptor field, Object value, boolean skipDefault)
            throws IOException {
        long size;
        // First pass only measures the encoded length of the nested message.
        try (CountingOutputStream countingStream = new CountingOutputStream(1)) {
            countingStream.count = 0L;
            // Restoring in finally keeps output from staying on the counter if the sizing pass
            // throws.
            OutputStream previousOutput = output;
            output = countingStream;
            try {
                // The encoder runs twice, so both runs must write the same bytes; since each inner
                // encodeNested also runs twice, a message d levels down is encoded 2^d times.
                encoder.encode(value, this);
            } finally {
                output = previousOutput;
            }
            size = countingStream.count;
        }
        // An empty nested message is omitted only when skipDefault is set.
        if (skipDefault && size == 0) {
            return;
        }
        writeVarint32(getFieldNumber(field) << 3 | 2);
        // The length is written with writeVarint64 because the count is a long.
        writeVarint64(size);
        encoder.encode(value, this);
    }

    /**
     * Emits seven bits at a time, low bits first, with the high bit set on every byte but the
     * last: 300 becomes 0xAC, 0x02. Because >>> shifts in zeros, -1 takes five bytes.
     */
    public void writeVarint32(int x_) throws IOException {
        int x = x_;
        while (true) {
            if ((x & ~0x7F) == 0L) {
                break;
            }
            output.write(((int) x & 0x7F) | 0x80);
            x >>>= 7;
        }
        output.write(((int) x & 0x7F));
    }

    /**
     * Same scheme for 64 bits; -1 takes ten bytes.
     */
    public void writeVarint64(long x_) throws IOException {
        long x = x_;
        while (true) {
            if ((x & ~0x7FL) == 0L) {
                break;
            }
            output.write((((int) x & 0x7F) | 0x80));
            x >>>= 7;
        }
        output.write(((int) x & 0x7F));
    }

    /**
     * KEY_DESCRIPTOR and VALUE_DESCRIPTOR carry tags 1 and 2, the protobuf map entry layout of key
     * = 1 and value = 2.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR;

    static {
        HashMap backingMap = DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(1));
        KEY_DESCRIPTOR = new FieldDescriptor("key", DescriptorBuilder.build(backingMap));
    }

    public static final FieldDescriptor VALUE_DESCRIPTOR;

    static {
        HashMap backingMap = DescriptorBuilder.withProperty(ProtoMessage.class, new ConfigArg(2));
        VALUE_DESCRIPTOR = new FieldDescriptor("value", DescriptorBuilder.build(backingMap));
    }

    /**
     * Encoder for each Map entry in encodeObject.
     */
    public static final MapEntryEncoder DEFAULT_CONFIG = MapEntryEncoder.MAP_ENTRY_INSTANCE;
}
