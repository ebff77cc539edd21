package app.property;

import kotlin.jvm.functions.Function4;
import app.event.Subscription;
import app.task.Condition;

public interface PropertyOwner extends Condition {
   Object getValue(PropertyKey property);

   void setValue(PropertyKey property, Object value);

   /**
    * Observers receive owner, property, old value and new value.
    */
   Subscription addObserver(PropertyKey property, Function4 observer);
}
