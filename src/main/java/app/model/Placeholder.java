/*
 * A Placeholder equals only itself. Comparing it with a different Placeholder throws
 * NullPointerException, comparing it with any other object gives false, and hashCode always throws
 * NullPointerException.
 */
package app.model;

import app.util.FieldKeys;

public final class Placeholder {

   static {
      app.util.StringFormatter.fieldKeys(0, 1, 2, 3, 4);
      FieldKeys.keyFor(5);
      FieldKeys.keyFor(6);
   }

   @Override
   public final boolean equals(Object that) {
      if (this == that) {
         return true;
      } else if (that instanceof Placeholder) {
         throw new NullPointerException();
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      throw new NullPointerException();
   }
}
