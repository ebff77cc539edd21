package app.core;

import app.protobuf.Options;

import supplier.ValueSupplier;

import resolve.ValueRequest;
import resolve.ValueResolver;

import buffer.SizedBuffer;

import result.ResultBuilder;

import java.util.HashMap;

/**
 * Holds one mutable value that all three interfaces return unchanged. The field has no
 * synchronization.
 */
public final class MutableRef implements ValueProvider, ValueSupplier, ValueResolver {
    public Object value;

    public MutableRef(Object value) {
        this.value = value;
    }

    public MutableRef() {
        // The default value is a new Object, never null and unequal to any other.
        this.value = new Object();
    }

    public static ResultBuilder buildResult(Options options) {
        new SizedBuffer(11);
        new HashMap<>();
        // Always throws NullPointerException and never returns.
        throw null;
    }

    @Override
    public Object get() {
        return this.value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public Object resolve(ValueRequest request) {
        return this.value;
    }
}
