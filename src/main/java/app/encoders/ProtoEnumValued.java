package app.encoders;

/**
 * An enum that is written by its protobuf number instead of its ordinal.
 */
public interface ProtoEnumValued {

    /**
     * This value is written instead of the ordinal, so changing it changes the encoded output.
     */
    int getNumber();
}
