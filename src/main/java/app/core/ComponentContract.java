/*
 * Combines the capability interfaces a component offers and exposes the shared SharedInstances
 * singleton as DEFAULT.
 */
package app.core;

import app.event.MediaSetListSource;
import app.property.PropertyOwner;
import app.task.Condition;
import app.task.HandlerProvider;

public interface ComponentContract extends MediaSetListSource, HandlerProvider, PropertyOwner, Condition {
   SharedInstances DEFAULT = SharedInstances.INSTANCE;
}
