/*
 * Holds one mutable value and returns the current field from all three getter interfaces, so a
 * write to value is seen by every later read.
 */
package app.core;

import androidx.media3.common.MediaItem.DrmConfiguration;

import supplier.ValueSupplier;

import resolve.ValueRequest;
import resolve.ValueResolver;

import buffer.SizedBuffer;

import result.ResultBuilder;

import java.util.HashMap;

public final class MutableRef<T> implements ValueProvider, ValueSupplier, ValueResolver {
    public T value;

    public MutableRef(T value) {
        this.value = value;
    }

    /**
     * The cast is unchecked; with a T other than Object, callers that use the result as T fail
     * with ClassCastException.
     */
    public MutableRef() {
        this.value = (T) new Object();
    }

    public static ResultBuilder buildResult(DrmConfiguration options) {
        new SizedBuffer(11);
        new HashMap<>();
        throw null;
    }

    @Override
    public T get() {
        return this.value;
    }

    @Override
    public T getValue() {
        return this.value;
    }

    /**
     * The request is ignored.
     */
    @Override
    public Object resolve(ValueRequest request) {
        return this.value;
    }
}
