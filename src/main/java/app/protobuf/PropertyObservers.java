package app.protobuf;

import app.event.Subscription;
import app.property.PropertyKey;
import app.property.PropertyOwner;

import kotlin.jvm.functions.Function4;

/**
 * Observers of one property of a property owner (a component's permission flags, ...); closing
 * the returned subscription stops the calls.
 */
public final class PropertyObservers {

    private PropertyObservers() {
    }

    /**
     * Calls the observer with (owner, property, old value, new value) each time the property
     * changes.
     */
    public static Subscription observe(PropertyOwner owner, PropertyKey property, Function4 observer) {
        // The subscription comes from the owner, and the observer keeps being called until that
        // subscription is closed.
        return owner.addObserver(property, observer);
    }
}
