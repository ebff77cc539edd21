/*
 * Binds a property of any owner to a property of a fragment. It copies the current value once,
 * then subscribes to changes in one or both directions depending on the mode ordinal. Each
 * listener gets a kind number that selects which way it copies, and values reach the fragment
 * through updateTarget. Closing, once, through the base class releases the subscriptions.
 */
package com.taltato.gallery.fragment;

import android.os.Handler;

import java.io.Closeable;

import app.entry.callbacks.DispatchRunnable;
import app.core.NoOpCloseable;
import app.core.OnceCloseable;
import property.BindingListener;
import property.BindingMode;
import app.property.PropertyKey;
import app.property.PropertyOwner;
import app.task.HandlerProvider;
import app.protobuf.Preconditions;

public final class PropertyBinding extends OnceCloseable {
    public final Fragment fragment;
    /**
     * Always the same object as fragment, since both are set from one constructor argument.
     */
    public final Fragment target;
    public final PropertyOwner source;
    public final PropertyKey property;

    public final PropertyKey sourceProperty;
    public Closeable sourceSubscription;
    public Closeable targetSubscription;

    public PropertyBinding(Fragment fragment, PropertyOwner sourceOwner, PropertyKey sourceProperty, PropertyKey targetProperty, BindingMode mode) {
        Preconditions.checkNotNullParameter(sourceOwner, "source");
        Preconditions.checkNotNullParameter(sourceProperty, "sourceProperty");
        Preconditions.checkNotNullParameter(targetProperty, "property");
        this.fragment = fragment;
        Preconditions.checkNotNullParameter(fragment, "target");
        this.source = sourceOwner;
        this.sourceProperty = sourceProperty;
        this.target = fragment;
        this.property = targetProperty;
        // Keys are compared by identity, so binding a property to itself on the same owner is
        // rejected before any value is copied or subscribed.
        if (sourceOwner == fragment && sourceProperty == targetProperty) {
            throw new IllegalArgumentException("Cannot bind same property of same source.");
        }
        NoOpCloseable noOp = NoOpCloseable.INSTANCE;
        // An ordinal outside 0 to 2 matches no case and leaves both subscriptions null, which
        // doClose handles.
        switch (mode.ordinal()) {
            // One-way: the source's current value is pushed to the target first and later source
            // changes follow it. The target side needs no subscription, so it gets the shared
            // no-op closeable.
            case 0:
                Object initialValue = sourceOwner.getPropertyValue(sourceProperty);
                this.updateTarget(initialValue);
                sourceSubscription = sourceOwner.observeProperty(sourceProperty, new BindingListener(this, 0));
                targetSubscription = noOp;
                break;

            case 1:
                // Flag bit 1 marks a read-only key; two-way binding must be able to write the
                // source, so such sources are refused.
                if ((sourceProperty.flags & 1) != 0) {
                    throw new IllegalArgumentException("Cannot bind to read-only property " + sourceProperty.name + " with TWO_WAY.");
                } else {
                    Object initialValue2 = sourceOwner.getPropertyValue(sourceProperty);
                    this.updateTarget(initialValue2);
                    sourceSubscription = sourceOwner.observeProperty(sourceProperty, new BindingListener(this, 2));
                    targetSubscription = fragment.observeProperty(targetProperty, new BindingListener(this, 3));
                }
                break;

            // This mode copies the other way: the target's current value seeds the source, and
            // only the target is observed afterwards.
            case 2:
                if ((sourceProperty.flags & 1) != 0) {
                    throw new IllegalArgumentException("Cannot bind to read-only property " + sourceProperty.name + " with ONE_WAY_TO_SOURCE.");
                } else {
                    Object initialValue3 = fragment.getPropertyValue(targetProperty);
                    sourceOwner.setPropertyValue(sourceProperty, initialValue3);
                    sourceSubscription = noOp;
                    targetSubscription = fragment.observeProperty(targetProperty, new BindingListener(this, 1));
                }
                break;
        }
    }

    /**
     * Uses the same read-only bit as the constructor, tested here on the target key.
     */
    public final void updateTarget(Object value) {
        Fragment fragment = this.fragment;
        // Read-only target properties are written through putPropertyValue.
        boolean isReadOnly = (property.flags & 1) != 0;
        PropertyKey key = property;
        if (isReadOnly) {
            fragment.putPropertyValue(key, value);
            return;
        } else {
            fragment.setPropertyValue(key, value);
            return;
        }
    }

    @Override
    public final void doClose(boolean deferred) {
        try {
            Handler handler = null;
            // A deferred close closes nothing now. It finds a handler, preferring the source's own
            // when the source provides one, posts a runnable carrying this binding, and returns.
            if (deferred) {
                // Re-dispatches to the owner's handler.
                if (source instanceof HandlerProvider) {
                    handler = ((HandlerProvider) source).getHandler();
                } else {
                    if (target != null) {
                        handler = target.getHandler();
                    }
                }
                if (handler != null) {
                    handler.post(new DispatchRunnable(22, this));
                }
                return;
            }
            // An immediate close releases the source subscription and then the target one,
            // clearing each field so that a later pass finds nothing to close.
            Closeable closeable = sourceSubscription;
            if (closeable != null) {
                closeable.close();
            }
            sourceSubscription = null;
            closeable = targetSubscription;
            if (closeable != null) {
                closeable.close();
            }
            targetSubscription = null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions from close() unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
