/*
 * Closeable whose cleanup runs at most once: close and finalize race on one AtomicBoolean, and
 * doClose learns which path won.
 */
package app.core;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OnceCloseable implements Closeable {
   public final AtomicBoolean closed = new AtomicBoolean(false);

   @Override
   public final void close() {
      if (!this.closed.getAndSet(true)) {
         this.doClose(false);
      }

   }

   public abstract void doClose(boolean fromFinalizer);

   @Override
   public final void finalize() {
      if (!this.closed.getAndSet(true)) {
         this.doClose(true);
      }

   }
}
