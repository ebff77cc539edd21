package app.support;

/**
 * A mutable box around one value, for state shared between a method and the callbacks it
 * creates. Starts out empty (null).
 */
public final class ValueHolder {
    public Object value;

    public ValueHolder() {
    }

    /** The argument is not used; the holder starts out empty like {@link #ValueHolder()}. */
    public ValueHolder(int unused) {
    }

    @Override
    public String toString() {
        // String.valueOf makes an empty holder print "null" instead of throwing.
        return String.valueOf(this.value);
    }
}
