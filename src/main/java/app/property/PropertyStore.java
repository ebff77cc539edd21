/*
 * Keeps the property values of one owner object in a SparseArray keyed by each key's index, and
 * creates a PropertyState lazily on the first write or the first observer. Every read, write and
 * subscription passes the key to checkNotNull and the store to checkAccess, then checks the
 * owner's class. A changed value goes from storeValue to notifyObservers, which calls the delegate
 * and then each observer in list order. Unlinking of removed observers waits until the outermost
 * dispatch ends, so callbacks may change values or remove observers while a dispatch is running.
 */
package app.property;

import android.util.SparseArray;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import app.protobuf.Preconditions;
import kotlin.jvm.internal.TypeIntrinsics;
import app.event.Subscription;

public final class PropertyStore implements PropertyOwner {
   /**
    * Called with the key, the old value and the new value, before any observer, on each change or
    * dispatch.
    */
   public final Function3 delegate;
   public final SparseArray states;
   /**
    * Captured in the constructor, so the store belongs to the thread that creates it.
    */
   public final Thread ownerThread;
   public final Object owner;

   public PropertyStore(PropertyOwner owner, Function3 delegate) {
      super();
      this.owner = owner;
      this.delegate = delegate;
      this.states = new SparseArray();
      Thread current = Thread.currentThread();
      this.ownerThread = current;
   }

   @Override
   public final boolean test() {
      boolean onOwnerThread;
      // True only on the thread that built the store; the store passes itself to checkAccess as
      // this condition.
      if (this.ownerThread == Thread.currentThread()) {
         onOwnerThread = true;
      } else {
         onOwnerThread = false;
      }

      return onOwnerThread;
   }

   public final void notifyObservers(PropertyKey property, PropertyState state, Object oldValue, Object newValue) {
      // version counts active dispatches for this state. Each call raises it and its finally
      // lowers it, so nested calls from a callback have restored it to this call's value by the
      // time they return.
      int version = state.version + 1;
      state.version = version;
      try {
         this.delegate.invoke(property, oldValue, newValue);
         // If the delegate leaves version different from this call's value, no observer is called
         // for this change.
         if (state.version == version) {
            for (Subscription node = state.observers; node != null; node = node.getNext()) {
               // Removed nodes stay linked while a dispatch may still be walking the list, so they
               // are skipped here rather than unlinked; this keeps each node's next pointer valid.
               if (!node.isRemoved()) {
                  node.getCallback().invoke(this.owner, property, oldValue, newValue);
                  // Stops the walk as soon as a callback leaves version altered.
                  if (state.version != version) {
                     break;
                  }
               }
            }
         }
      } finally {
         // once the outermost dispatch ends, unlink the observers that were removed meanwhile
         if (--state.version <= 0 && state.notifying) {
            // The flag is cleared first. The pass reads next before a removed node's links are
            // cleared, so the walk can continue past that node.
            state.notifying = false;
            Subscription next;
            for (Subscription node = state.observers; node != null; node = next) {
               next = node.getNext();
               if (node.isRemoved()) {
                  // Removing the head moves the head to its successor.
                  if (state.observers == node) {
                     state.observers = next;
                  }

                  Subscription previous = node.getPrevious();
                  if (previous != null) {
                     previous.setNext(node.getNext());
                  }

                  Subscription following = node.getNext();
                  if (following != null) {
                     following.setPrevious(node.getPrevious());
                  }

                  // Detaches the node fully, so it keeps no references into the list.
                  node.setPrevious(null);
                  node.setNext(null);
               }
            }
         }
      }
   }

   /**
    * Notifies observers about a value the caller supplies, without storing it. If the key has no
    * state yet, it has no observers, so only the delegate runs.
    */
   public final void dispatchAccess(PropertyKey property, Object oldValue, Object newValue) {
      Preconditions.checkNotNull(property, "property");
      Preconditions.checkAccess(this);
      property.checkOwner(this.owner);
      PropertyState state = (PropertyState)this.states.get(property.index);
      if (state != null) {
         this.notifyObservers(property, state, oldValue, newValue);
      } else {
         this.delegate.invoke(property, oldValue, newValue);
      }
   }

   public final void storeValue(PropertyKey property, Object newValue) {
      SparseArray states = this.states;
      PropertyState state = (PropertyState)states.get(property.index);
      // The first write creates the state with the key's default as the old value. Writing the
      // default to an untouched key therefore creates state but notifies no one, because areEqual
      // finds the two values equal.
      if (state == null) {
         state = new PropertyState(property);
         states.put(property.index, state);
      }

      Object oldValue = state.value;
      if (!Preconditions.areEqual(oldValue, newValue)) {
         state.value = newValue;
         this.notifyObservers(property, state, oldValue, newValue);
      }

   }

   @Override
   public final <T> T getValue(PropertyKey<T> property) {
      Preconditions.checkNotNull(property, "property");
      Preconditions.checkAccess(this);
      property.checkOwner(this.owner);
      PropertyState state = (PropertyState)this.states.get(property.index);
      Object value;
      // Reading never creates state; a key that was never written returns its default.
      if (state != null) {
         value = state.value;
      } else {
         value = property.defaultValue;
      }

      return (T) value;
   }

   @Override
   public final void setValue(PropertyKey property, Object value) {
      Preconditions.checkNotNull(property, "property");
      Preconditions.checkAccess(this);
      property.checkOwner(this.owner);
      // Bit 1 is the read-only flag set by PropertyKey. A write to such a key throws
      // IllegalAccessException, passed out unchecked through sneakyThrow.
      if ((property.flags & 1) != 0) {
         StringBuilder message = (new StringBuilder()).append("Cannot set value to read-only property '").append(property).append("'.");
         throw sneakyThrow(new IllegalAccessException(message.toString()));
      } else {
         this.storeValue(property, value);
      }
   }

   /** putValue under the name that callers use. */
   public final void updateValue(PropertyKey property, Object value) {
      putValue(property, value);
   }

   /**
    * Runs the same checks as setValue except the read-only test, so putValue can also write
    * read-only keys.
    */
   public final void putValue(PropertyKey property, Object value) {
      Preconditions.checkNotNull(property, "property");
      Preconditions.checkAccess(this);
      property.checkOwner(this.owner);
      this.storeValue(property, value);
   }

   @Override
   public final Subscription addObserver(PropertyKey property, Function4 observer) {
      Preconditions.checkNotNull(property, "property");
      Preconditions.checkAccess(this);
      property.checkOwner(this.owner);
      SparseArray states = this.states;
      int index = property.index;
      PropertyState existing = (PropertyState)states.get(index);
      PropertyState state;
      if (existing == null) {
         state = new PropertyState(property);
         states.put(index, state);
      } else {
         state = existing;
      }

      // A merged callback class may implement other arities too: a Function4 passes as it is.
      if (!(observer instanceof kotlin.jvm.functions.Function4)) TypeIntrinsics.beforeCheckcastToFunctionOfArity(observer, 4);
      // Pushes the new subscription onto the head of the list, so the most recently added observer
      // is called first; the caller keeps the returned Subscription as the handle for this
      // observer.
      Subscription subscription = new Subscription(this, state, observer, 1);
      subscription.setNext(state.observers);
      Subscription head = state.observers;
      if (head != null) {
         head.setPrevious(subscription);
      }

      state.observers = subscription;
      return subscription;
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
