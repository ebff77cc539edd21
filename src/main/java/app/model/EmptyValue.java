/*
 * A stateless value type: every EmptyValue equals every other EmptyValue, each one hashes to 0,
 * and a shared instance is kept in empty.
 */
package app.model;

import app.util.FieldKeys;

public final class EmptyValue {
   public static final EmptyValue empty = new EmptyValue();

   static {
      FieldKeys.keyFor(0);
      FieldKeys.keyFor(1);
      FieldKeys.keyFor(2);
   }

   @Override
   public final boolean equals(Object that) {
      if (this == that) {
         return true;
      } else {
         return that instanceof EmptyValue;
      }
   }

   @Override
   public final int hashCode() {
      return 0;
   }
}
