/*
 * Value object implementing ProtoMessage that carries one int tag; its equality, hash and text
 * form are built from that tag together with IntEncoding.DEFAULT.
 */
package app.util;


import app.encoders.ProtoMessage;
public final class ConfigArg implements ProtoMessage {
    public final int tag;

    public ConfigArg(int tag) {
        this.tag = tag;
    }

    @Override // java.lang.annotation.Annotation
    public final Class annotationType() {
        return ProtoMessage.class;
    }

    /**
     * Identical references are equal and anything that is not a ProtoMessage is not; any other
     * ProtoMessage is cast to ConfigArg and compared by tag, since the encoding term compares
     * DEFAULT with itself.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof ProtoMessage)) {
                return false;
            }
            ConfigArg configArg = (ConfigArg) ((ProtoMessage) obj);
            return this.tag == configArg.tag && IntEncoding.DEFAULT.equals(IntEncoding.DEFAULT);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return (this.tag ^ 14552422) + (IntEncoding.DEFAULT.hashCode() ^ 2041407134);
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + this.tag + "intEncoding=" + IntEncoding.DEFAULT + ")";
    }
}
