package app.util;

import android.os.Looper;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;

import com.taltato.gallery.GalleryApplication;

import component.AppComponent;
import app.protobuf.Preconditions;
import app.property.PropertyKey;

public abstract class AppInstanceHelper {

    public static String generateFragmentId() {
        return app.util.StringFormatter.prefixed(GalleryApplication.sequenceCounter.getAndIncrement(), "generated-fragment-");
    }

    public static int nextId() {
        return GalleryApplication.requestCodeCounter.getAndIncrement();
    }

    // Off the main thread, blocks until setApplication() publishes the instance.
    public static GalleryApplication getApplication() {
        try {
            GalleryApplication application = GalleryApplication.instance;
            if (application != null) {
                return application;
            }
            Object lock = GalleryApplication.lock;
            synchronized (lock) {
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
        AppComponent appComponent = GalleryApplication.appComponent;
    }

    public static void setApplication(GalleryApplication application) {
        Object lock = GalleryApplication.lock;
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
