/*
 * Describes one typed property: the class whose instances may hold it, a name, the value read
 * before any write, a read-only bit, and an index from a shared counter that stores use to find
 * the property's state. checkOwner rejects instances outside the owner class with an unchecked
 * IllegalAccessException.
 */
package app.property;

import java.util.concurrent.atomic.AtomicInteger;

public final class PropertyKey<T> {
   public final Class ownerClass;
   public final String name;
   public final T defaultValue;
   public final int flags;
   public final int index;
   public static final AtomicInteger ID_COUNTER = new AtomicInteger(1);

   public PropertyKey(Class ownerClass, String name, T defaultValue, int flags) {
      // bit 8 makes the property writable, otherwise it is read-only
      int readOnly = (flags & 8) != 0 ? 0 : 1;
      this.ownerClass = ownerClass;
      this.name = name;
      // Only the read-only bit is kept, not the flags passed in: the field holds 1 when bit 8 was
      // clear and 0 when it was set.
      this.flags = readOnly;
      this.index = ID_COUNTER.getAndIncrement();
      this.defaultValue = defaultValue;
   }

   /**
    * A writable key: the flags are those of the keys that owners set with setPropertyValue.
    */
   public PropertyKey(Class ownerClass, String name, T defaultValue) {
      // 56 has bit 8 set, so the stored flags become 0 and setValue accepts writes to this key.
      this(ownerClass, name, defaultValue, 56);
   }

   public final void checkOwner(Object instance) {
      if (!this.ownerClass.isInstance(instance)) {
         StringBuilder message = new StringBuilder();
         throw sneakyThrow(new IllegalAccessException(message
               .append("Property '").append(this.name).append("' is not owned by instance of type '")
               .append(instance.getClass().getSimpleName()).append("'.")
               .toString()));
      }
   }

   @Override
   public final String toString() {
      return this.name;
   }

   /**
    * Lets a checked exception leave a method that does not declare it: the cast to T is unchecked,
    * so the throwable is thrown unchanged.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
