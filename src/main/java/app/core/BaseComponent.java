/*
 * Base for application components that live on one Looper thread. The constructor binds a Handler,
 * an event dispatcher and a property store to the creating thread's Looper, and routes every
 * property change to onPropertyChanged. initialize attaches the component to the application: the
 * first time it calls onApplicationAttached and onFirstInitialize, and on later calls it detaches
 * the previous application before attaching the new one. test and verifyAccess compare the calling
 * thread with that Looper, and requireApplication refuses access before the first initialize.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.util.Log;

import app.protobuf.Preconditions;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.event.AppPrefs;
import app.event.EventDispatcher;
import app.event.ListChangeInfo;
import app.event.Subscription;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import app.property.PropertyKey;
import app.property.PropertyStore;

import com.taltato.gallery.GalleryApplication;

import java.io.Closeable;

public abstract class BaseComponent implements ComponentContract {
   public final Looper looper;
   public String componentName;
   public final EventDispatcher bus;
   public final PropertyStore properties;
   public final Handler handler;
   public volatile GalleryApplication application;

   public BaseComponent() {
      String logTag = LogConfig.TAG;
      // getComponentName runs here before any subclass constructor, so an override must not rely
      // on subclass fields.
      Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "Create");
      this.bus = new EventDispatcher(this);
      Looper currentLooper = Looper.myLooper();
      // A component can only be built on a thread that has a Looper; elsewhere construction fails
      // with a RuntimeException.
      if (currentLooper != null) {
         this.looper = currentLooper;
         // The store calls this lambda with the property and its old and new values; it forwards
         // them to onPropertyChanged, which subclasses override to react.
         this.properties = new PropertyStore(this, (Function3) (property, oldValue, newValue) -> {
            this.onPropertyChanged((PropertyKey) property, oldValue, newValue);
            return kotlin.Unit.INSTANCE;
         });
         this.handler = new Handler(this.looper);
      } else {
         throw new RuntimeException("No Looper on current thread.");
      }
   }

   public final void postEvent(AppPrefs event, ListChangeInfo e) {
      Preconditions.checkParameterIsNotNull(event, "event");
      Preconditions.checkParameterIsNotNull(e, "e");
      this.bus.dispatch(event, e);
   }

   public final void setProperty(PropertyKey property, Object value) {
      Preconditions.checkParameterIsNotNull(property, "property");
      this.properties.putValue(property, value);
   }

   public void onApplicationAttached(GalleryApplication application) {
      Preconditions.checkParameterIsNotNull(application, "application");
   }

   public void onApplicationDetached(GalleryApplication application) {
      Preconditions.checkParameterIsNotNull(application, "application");
   }

   public void onFirstInitialize() {
   }

   /** requireApplication under the name that callers use. */
   public final GalleryApplication getApplication() {
      return requireApplication();
   }

   /** Throws unless called on the component's own thread. */
   public final void verifyAccess() {
      if (!this.test()) {
         throw new IllegalStateException("Cannot access " + this.getComponentName() + " from thread '" + Thread.currentThread().getName() + "'.");
      }
   }

   /** The component name, under the name that callers use for log tags. */
   public String getTag() {
      return getComponentName();
   }

   /** postEvent under the name that callers use: handlers run at once on this thread. */
   public final void raiseEvent(AppPrefs event, ListChangeInfo e) {
      postEvent(event, e);
   }

   /**
    * Returns the application stored by initialize; before the first initialize the field is null
    * and the call throws.
    */
   public final GalleryApplication requireApplication() {
      GalleryApplication current = this.application;
      if (current != null) {
         return current;
      } else {
         throw new IllegalStateException("Component did not initialized yet.");
      }
   }

   /**
    * Computes the simple class name once and caches it in componentName; a value already assigned
    * to that public field takes precedence.
    */
   public String getComponentName() {
      String name = this.componentName;
      if (name == null) {
         name = this.getClass().getSimpleName();
         this.componentName = name;
      }

      return name;
   }

   public final void initialize(GalleryApplication application) {
      Preconditions.checkParameterIsNotNull(application, "application");
      Preconditions.checkComponentState(this);
      String sectionName = this.getComponentName() + ".initialize";
      Preconditions.checkParameterIsNotNull(sectionName, "sectionName");
      // The trace section is ended in finally, so a hook that throws does not leave it open.
      Trace.beginSection(sectionName);

      try {
         String logTag = LogConfig.TAG;
         Log.println(3, TaskUtils.galleryTag(this.getComponentName()), "initialize");
         // First attach: onFirstInitialize runs only on this path, after onApplicationAttached.
         if (this.application == null) {
            this.application = application;
            this.onApplicationAttached(application);
            this.onFirstInitialize();
         } else {
            // Any later call, even with the same instance, detaches the previous application first
            // and then attaches the given one, without running onFirstInitialize again.
            Log.println(5, TaskUtils.galleryTag(this.getComponentName()), "initialize, application instance changed");
            GalleryApplication previous = this.application;
            Preconditions.checkNotNull(previous);
            this.onApplicationDetached(previous);
            this.application = application;
            this.onApplicationAttached(application);
         }
      } finally {
         Trace.endSection();
      }

   }

   @Override
   public final Handler getHandler() {
      return this.handler;
   }

   @Override
   public final <T> T getProperty(PropertyKey<T> property) {
      Preconditions.checkParameterIsNotNull(property, "property");
      return (T) this.properties.getValue(property);
   }

   /**
    * Hook for subclasses, reached through the lambda installed in the constructor; the base
    * version only checks the key.
    */
   public void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
      Preconditions.checkParameterIsNotNull(property, "property");
   }

   @Override
   public final void setPropertyValue(PropertyKey property, Object value) {
      Preconditions.checkParameterIsNotNull(property, "property");
      this.properties.setValue(property, value);
   }

   @Override
   public final Closeable subscribe(AppPrefs event, Function2 listener) {
      Preconditions.checkParameterIsNotNull(event, "event");
      return this.bus.subscribe(event, listener);
   }

   @Override
   public final boolean test() {
      return this.looper.isCurrentThread();
   }

   @Override
   public final String toString() {
      return this.getComponentName();
   }

   @Override
   public final Subscription bindProperty(PropertyKey property, Function4 callback) {
      Preconditions.checkParameterIsNotNull(property, "property");
      return this.properties.addObserver(property, callback);
   }
}
