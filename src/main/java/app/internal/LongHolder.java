package app.internal;

/**
 * Mutable long shared between a task and the callbacks that fill in or read its value.
 */
public final class LongHolder {

    public long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
