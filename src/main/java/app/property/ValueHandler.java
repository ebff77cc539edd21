/*
 * One Function4 class serves as several observer callbacks, chosen by caseId. Each case receives
 * the source, the changed key, the old value and the new value, in the order a PropertyStore
 * passes them to an observer. Cases 0 and 2 push the new value to the binding's target through
 * updateTarget. Case 1, and any other id, write the new value back into the binding's source owner
 * under sourceProperty.
 */
package app.property;

import com.taltato.gallery.fragment.PropertyBinding;

import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;
import kotlin.Unit;

public final class ValueHandler implements Function4 {
   public final int caseId;
   public final PropertyBinding target;

   public ValueHandler(PropertyBinding binding, int caseId) {
      this.caseId = caseId;
      this.target = binding;
   }

   @Override
   public final Object invoke(Object source, Object changedProperty, Object oldValue, Object newValue) {
      // Every case first casts source to PropertyOwner and the key to PropertyKey, so an argument
      // of another type throws ClassCastException before any update.
      switch(this.caseId) {
      case 0: {
         PropertyOwner owner = (PropertyOwner)source;
         PropertyKey propertyKey = (PropertyKey)changedProperty;
         Preconditions.checkNotNull(propertyKey, "<unused var>");
         this.target.updateTarget(newValue);
         return Unit.INSTANCE;
      }
      case 1: {
         PropertyOwner owner = (PropertyOwner)source;
         PropertyKey propertyKey = (PropertyKey)changedProperty;
         Preconditions.checkNotNull(propertyKey, "<unused var>");
         PropertyBinding binding = this.target;
         binding.source.setValue(binding.sourceProperty, newValue);
         return Unit.INSTANCE;
      }
      case 2: {
         PropertyOwner owner = (PropertyOwner)source;
         PropertyKey propertyKey = (PropertyKey)changedProperty;
         Preconditions.checkNotNull(propertyKey, "<unused var>");
         this.target.updateTarget(newValue);
         return Unit.INSTANCE;
      }
      default: {
         PropertyOwner owner = (PropertyOwner)source;
         PropertyKey propertyKey = (PropertyKey)changedProperty;
         Preconditions.checkNotNull(propertyKey, "<unused var>");
         PropertyBinding binding = this.target;
         binding.source.setValue(binding.sourceProperty, newValue);
         return Unit.INSTANCE;
      }
      }
   }
}
