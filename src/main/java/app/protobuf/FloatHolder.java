/*
 * Mutable holder for one nullable boxed Float, exposed as a public field.
 */
package app.protobuf;

public final class FloatHolder {
    public Float value;
}
