/*
 * Holds one key's state inside a store: a value seeded from the key's default, the head of the
 * observer list, the dispatch depth and a flag that marks cleanup as pending.
 */
package app.property;

import app.protobuf.Preconditions;
import app.event.Subscription;

public final class PropertyState {
   public Object value;
   public Subscription observers;
   public int version;
   public boolean notifying;

   public PropertyState(PropertyKey property) {
      super();
      Preconditions.checkNotNull(property, "property");
      this.value = property.defaultValue;
   }
}
