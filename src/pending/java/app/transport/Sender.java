/*
 * Holds the executor, the PropertyStateHolder writer, the scheduler, the storage reader and the
 * API options passed to its constructor; it declares no methods of its own.
 */
package app.transport;

import app.api.ApiOptions;
import app.backend.PropertyStateHolder;
import app.transport.TransportRuntime;
import app.scheduling.Scheduler;
import app.storage.StorageReader;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class Sender implements Dispatcher {
   /**
    * Logs under TransportRuntime's class name, so its records share that logger with the runtime.
    */
   public static final Logger LOG = Logger.getLogger(TransportRuntime.class.getName());
   public final Executor executor;
   public final PropertyStateHolder writer;
   public final Scheduler scheduler;
   public final StorageReader reader;
   public final ApiOptions options;

   public Sender(
      Executor executor, PropertyStateHolder writer, Scheduler scheduler, StorageReader reader, ApiOptions options
   ) {
      this.executor = executor;
      this.writer = writer;
      this.scheduler = scheduler;
      this.reader = reader;
      this.options = options;
   }

}
