/*
 * Lazily resolves a component of a given class from the application the first time its value is
 * read, then caches it. initialize takes the application from the source component if one was
 * given, else from AppInstanceHelper, and then either looks the component up inline or hands the
 * lookup to the application handler and blocks. An optional initializer runs on the component
 * before it is published and is then dropped. source is cleared afterwards so the parent component
 * is no longer referenced. getValue and isInitialized both key off the volatile instance field.
 */
package app.core;

import app.protobuf.Preconditions;
import kotlin.Lazy;
import kotlin.jvm.functions.Function1;
import app.util.AppInstanceHelper;

import com.taltato.gallery.GalleryApplication;

public final class LazyComponent<T> implements Lazy<T> {
    public final Class type;
    public Function1 initializer;
    public volatile ComponentContract source;
    public volatile BaseComponent instance;

    public LazyComponent(ComponentContract sourceComponent, Class<T> type, Function1 consumer) {
        this(type, false, consumer);
        // The delegated constructor passes false for initializeNow, so source is already set
        // before any initialize can run.
        Preconditions.checkNotNullParameter(sourceComponent, "sourceComponent");
        this.source = sourceComponent;
    }

    public LazyComponent(Class<T> cls) {
        this(cls, false, null);
    }

    public LazyComponent(Class<T> cls, boolean initializeNow, Function1 consumer) {
        this.type = cls;
        this.initializer = consumer;
        if (initializeNow) {
            initialize();
        }
    }

    public final void initialize() {
        if (this.instance != null) return;

        ComponentContract parentComponent = this.source;
        GalleryApplication app = parentComponent != null
                ? ((BaseComponent) parentComponent).requireApplication()
                : AppInstanceHelper.getApplication();

        // When test() is false, work is posted to the application handler and this thread blocks
        // until ManagerRunnable case 0 signals; calling it that way from the handler's own thread would
        // never return.
        if (app.test()) {
            BaseComponent componentLocal = (BaseComponent) app.getComponent(this.type);
            Function1 init = this.initializer;
            if (init != null) init.invoke(componentLocal);
            this.initializer = null;
            this.instance = componentLocal;
        } else {
            Object lock2 = new Object();
            // The lock is taken before posting; posted work that notifies while synchronized on
            // lock2 therefore cannot do so until wait has released the lock and is listening.
            synchronized (lock2) {
                app.handler.post(new ManagerRunnable(
                        this,
                        app,
                        lock2,
                        0
                ));
                try {
                    lock2.wait();
                } catch (InterruptedException e) {
                    throw LazyComponent.<RuntimeException>sneakyThrow(e);
                }
            }
        }

        this.source = null;
    }

    @Override 
    public final T getValue() {
        BaseComponent instanceLocal0 = this.instance;
        if (instanceLocal0 == null) {
            initialize();
        } else {
            return (T) instanceLocal0;
        }
        instanceLocal0 = this.instance;

        // Throws if initialize returned without an instance having been published.
        Preconditions.checkNotNull(instanceLocal0);
        return (T) instanceLocal0;
    }

    @Override
    public final boolean isInitialized() {
        return this.instance != null;
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
