/*
 * Holds one shared LazyPreferences built from a ResourceFactory of kind 1, created once when the
 * class initializes.
 */
package app.media;

import app.core.ResourceFactory;

import app.lazy.LazyPreferences;

public abstract class SharedDispatcherHolder {
    public static final LazyPreferences dispatcher;

    static {
        ResourceFactory resourceFactory = new ResourceFactory(1);
        {
            dispatcher = new LazyPreferences(resourceFactory);
        }
    }
}
