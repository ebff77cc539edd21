/*
 * Holds process-wide static instances: the singleton itself and one shared ChainedPropertyRef.
 */
package app.core;

import app.property.ChainedPropertyRef;

public final class SharedInstances {
   public static final SharedInstances INSTANCE = new SharedInstances();
   public static final ChainedPropertyRef pool = new ChainedPropertyRef(8);
}
