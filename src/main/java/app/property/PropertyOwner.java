/*
 * Offers three property operations, get, set and observe, each under several names whose default
 * bodies call one another in a ring. Reads go from getValue to getProperty to getPropertyValue and
 * back to getValue. Writes go from setValue to setPropertyValue to setProperty and back.
 * Observation passes through nine names, from addObserver round to addPropertyListener and back to
 * addObserver. Overriding any name in a ring breaks the cycle, so every other name in that ring
 * ends at the override. If no name in a ring is overridden, a call recurses until the stack
 * overflows.
 */
package app.property;

import kotlin.jvm.functions.Function4;
import app.event.Subscription;
import app.task.Condition;

/**
 * Something that holds properties. Implementations name the three operations differently, so each
 * name defaults to another of the same operation: an implementation overrides at least one name of
 * each operation, and every name then reaches it.
 */
public interface PropertyOwner extends Condition {
   /**
    * The result is whatever the first overriding method reached along the read ring returns.
    */
   default <T> T getValue(PropertyKey<T> property) {
      return getProperty(property);
   }

   default void setValue(PropertyKey property, Object value) {
      setPropertyValue(property, value);
   }

   default Subscription addObserver(PropertyKey property, Function4 observer) {
      return observeProperty(property, observer);
   }

   default <T> T getProperty(PropertyKey<T> property) {
      return getPropertyValue(property);
   }

   default <T> T getPropertyValue(PropertyKey<T> property) {
      return getValue(property);
   }

   default void setPropertyValue(PropertyKey property, Object value) {
      setProperty(property, value);
   }

   default void setProperty(PropertyKey property, Object value) {
      setValue(property, value);
   }

   default Subscription observeProperty(PropertyKey property, Function4 observer) {
      return bindProperty(property, observer);
   }

   default Subscription bindProperty(PropertyKey property, Function4 observer) {
      return addPropertyChangeListener(property, observer);
   }

   default Subscription addPropertyChangeListener(PropertyKey property, Function4 observer) {
      return getPropertyObserver(property, observer);
   }

   default Subscription getPropertyObserver(PropertyKey property, Function4 observer) {
      return addPropertyChangedCallback(property, observer);
   }

   default Subscription addPropertyChangedCallback(PropertyKey property, Function4 observer) {
      return addPropertyCallback(property, observer);
   }

   default Subscription addPropertyCallback(PropertyKey property, Function4 observer) {
      return observe(property, observer);
   }

   default Subscription observe(PropertyKey property, Function4 observer) {
      return addPropertyListener(property, observer);
   }

   default Subscription addPropertyListener(PropertyKey property, Function4 observer) {
      return addObserver(property, observer);
   }
}
