/*
 * Base for list view models that hold a closeable resourceHandle and a mediaSetCursor and close
 * both in onCleared before the base class clears itself.
 */
package com.taltato.gallery.lifecycle;

import app.core.NoOpCloseable;

import app.media2.ReadOnlyList;

import app.property.ChainedPropertyRef;

import app.collection.ListChange;

import java.io.Closeable;

import app.protobuf.Preconditions;

public abstract class MediaListViewModel extends MediaViewModel {
    public static final ChainedPropertyRef listStateHolder =
            new ChainedPropertyRef(MediaViewModel.sessionHolder);

    /**
     * Starts as a no-op, so onCleared can close it without a null check.
     */
    public Closeable resourceHandle = NoOpCloseable.INSTANCE;
    public ReadOnlyList mediaSetCursor;

    public MediaListViewModel() {
        this(0);
    }

    public MediaListViewModel(int i) {
        // The int argument is not used; the base class always receives 0.
        super(0);
    }

    public void onError(ListChange error) {
        Preconditions.checkNotNullParameter(error, "e");
    }

    @Override
    public void onCleared() {
        try {
            // The order is handle, then cursor if present, then super. A throw from either close
            // skips the remaining steps and leaves as the original throwable.
            this.resourceHandle.close();
            ReadOnlyList cursor = this.getMediaSetCursor();
            if (cursor != null) {
                cursor.close();
            }

            super.onCleared();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public ReadOnlyList getMediaSetCursor() {
        return this.mediaSetCursor;
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked at run time, so the throwable leaves unwrapped.
        // The return type only lets callers write throw sneakyThrow(t); the method never returns.
        throw (T) thrown;
    }
}
