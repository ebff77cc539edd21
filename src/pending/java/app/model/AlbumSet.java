/*
 * An immutable value copied from a MetricsBuilder's five fields: two long millisecond bounds with
 * a step, and two float scales. toBuilder copies them back into a new builder for editing, and
 * equals and hashCode cover all five fields.
 */
package app.model;

import app.util.FieldKeys;

public final class AlbumSet {
   public final long startMillis;
   public final long endMillis;
   public final long stepMillis;
   public final float scaleX;
   public final float scaleY;

   static {
      // Runs once, when the class loads; neither the built object nor the key results are kept.
      new MetricsBuilder().build();
      FieldKeys.keyFor(0);
      FieldKeys.keyFor(1);
      FieldKeys.keyFor(2);
      FieldKeys.keyFor(3);
      FieldKeys.keyFor(4);
   }

   public AlbumSet(MetricsBuilder builder) {
      super();
      long startMillis = builder.startMillis;
      long endMillis = builder.endMillis;
      long stepMillis = builder.stepMillis;
      float scaleX = builder.scaleX;
      float scaleY = builder.scaleY;
      this.startMillis = startMillis;
      this.endMillis = endMillis;
      this.stepMillis = stepMillis;
      this.scaleX = scaleX;
      this.scaleY = scaleY;
   }

   public final MetricsBuilder toBuilder() {
      MetricsBuilder builder = new MetricsBuilder(0);
      builder.startMillis = startMillis;
      builder.endMillis = endMillis;
      builder.stepMillis = stepMillis;
      builder.scaleX = scaleX;
      builder.scaleY = scaleY;
      return builder;
   }

   @Override
   public final boolean equals(Object that) {
      if (this == that) {
         return true;
      } else if (!(that instanceof AlbumSet)) {
         return false;
      } else {
         // Fields are compared in declaration order. Floats are compared with ==, so a NaN scale
         // makes a value unequal to itself, and 0.0 equals -0.0.
         AlbumSet other = (AlbumSet)that;
         if (this.startMillis != other.startMillis) {
            return false;
         } else if (this.endMillis != other.endMillis) {
            return false;
         } else if (this.stepMillis != other.stepMillis) {
            return false;
         } else if (this.scaleX != other.scaleX) {
            return false;
         } else {
            return this.scaleY == other.scaleY;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Each long folds its high and low halves together with xor. A scale of 0.0 or -0.0 hashes
      // to 0, which matches equals treating the two as equal. The terms are chained with the
      // multiplier 31.
      return ((((int)(this.startMillis ^ this.startMillis >>> 32) * 31 + (int)(this.endMillis ^ this.endMillis >>> 32)) * 31 + (int)(this.stepMillis ^ this.stepMillis >>> 32)) * 31 + (this.scaleX != 0.0F ? Float.floatToIntBits(this.scaleX) : 0)) * 31 + (this.scaleY != 0.0F ? Float.floatToIntBits(this.scaleY) : 0);
   }
}
