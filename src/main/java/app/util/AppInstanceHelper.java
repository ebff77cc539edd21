/*
 * Gives the rest of the app the single GalleryApplication object kept in GalleryApplication's
 * static fields, and hands out fresh ids from its counters. setApplication stores the object under
 * instanceLock and calls notifyAll. getApplication returns the object at once when it is set;
 * otherwise, on a background thread, it waits on that same lock until the object is stored.
 * getApplicationOrNull reads the field without waiting.
 */
package app.util;

import android.os.Looper;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import com.taltato.gallery.GalleryApplication;

import app.protobuf.Preconditions;
import app.property.PropertyKey;

public abstract class AppInstanceHelper {

    /**
     * Passes the counter's value before its increment to StringFormatter.prefixed, so calls in a
     * row use consecutive numbers.
     */
    public static String generateFragmentId() {
        return app.util.StringFormatter.prefixed(GalleryApplication.nextId.getAndIncrement(), "generated-fragment-");
    }

    /**
     * Returns the current request-code counter value and advances it by one, so successive calls
     * get consecutive values.
     */
    public static int nextId() {
        return GalleryApplication.nextRequestCode.getAndIncrement();
    }

    // Off the main thread, blocks until setApplication() publishes the instance.
    public static GalleryApplication getApplication() {
        // The whole body is wrapped so that the checked InterruptedException from lock.wait() can
        // leave through sneakyThrow without a throws clause.
        try {
            GalleryApplication application = GalleryApplication.instance;
            if (application != null) {
                return application;
            }
            Object lock = GalleryApplication.instanceLock;
            synchronized (lock) {
                // The field is checked again under the lock. setApplication may have stored the
                // instance and called notifyAll between the unlocked read and entering this block,
                // and waiting then would be for a wake-up that already happened.
                GalleryApplication current = GalleryApplication.instance;
                if (current != null) {
                    return current;
                }
                if (Preconditions.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                    throw new IllegalStateException("Cannot get application instance before creating.");
                }
                String str = LogConfig.TAG;
                getAppComponent();
                Log.println(5, TaskUtils.galleryTag("Application"), "Wait for application instance [start]");
                // wait() releases instanceLock, so setApplication can enter, store the instance
                // and wake this thread. The field is then read again, and a stored null, as after
                // setApplication(null), ends in the RuntimeException below.
                lock.wait();
                getAppComponent();
                Log.println(5, TaskUtils.galleryTag("Application"), "Wait for application instance [end]");
                GalleryApplication created = GalleryApplication.instance;
                if (created != null) {
                    return created;
                }
                throw new RuntimeException("Application instance did not create properly.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static GalleryApplication getApplicationOrNull() {
        return GalleryApplication.instance;
    }

    public static PropertyKey getConfigurationOrientationProperty() {
        return GalleryApplication.configurationOrientationProperty;
    }

    public static void getAppComponent() {
        // Reading a static field makes sure GalleryApplication's statics are initialized.
        Object appComponent = GalleryApplication.instanceLock;
    }

    /** Same as {@link #getAppComponent()}. */
    public static void ensureStatusInitialized() {
        getAppComponent();
    }

    /** Same as {@link #getApplication()}. */
    public static GalleryApplication getInstance() {
        return getApplication();
    }

    /**
     * Replaces any earlier instance and writes a warn-level log line (priority 5 is Log.WARN) when
     * one was already set. It then wakes every thread waiting in getApplication.
     */
    public static void setApplication(GalleryApplication application) {
        Object lock = GalleryApplication.instanceLock;
        synchronized (lock) {
            if (GalleryApplication.instance != null) {
                String str = LogConfig.TAG;
                getAppComponent();
                Log.println(5, TaskUtils.galleryTag("Application"), "Application instance has been recreated");
            }
            GalleryApplication.instance = application;
            lock.notifyAll();
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
