package app.property;

import app.function.QuadFunction;
import app.observe.Subscription;
import app.task.Condition;

public interface PropertyOwner extends Condition {
   Object getValue(PropertyKey property);

   void setValue(PropertyKey property, Object value);

   /**
    * Observers receive owner, property, old value and new value.
    */
   Subscription addObserver(PropertyKey property, QuadFunction observer);
}
