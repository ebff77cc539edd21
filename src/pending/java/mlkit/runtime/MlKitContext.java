/*
 * Holds the process-wide MlKitContext and its ComponentRegistry, guarded by one static lock.
 * initialize creates the context at most once, and requireInstance then returns it or fails a
 * state check. Creation discovers registrars from the application context and registers both the
 * context and the MlKitContext itself as instances. It then initializes the registry's components
 * eagerly, at most once.
 */
package mlkit.runtime;

import android.content.Context;

import app.check.StateChecks;
import app.components.ComponentRegistry;
import app.components.ComponentSpec;
import app.components.RegistrarNameReader;
import app.support.ComponentDiscovery;
import app.tasks.MainThreadExecutor;
import app.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.HashMap;

public final class MlKitContext {
    public static MlKitContext instance;
    public ComponentRegistry componentRuntime;
    public static final Object lock = new Object();

    public static MlKitContext requireInstance() {
        synchronized (lock) {
            StateChecks.checkState("MlKitContext has not been initialized", instance != null);
            MlKitContext mlKitContext = instance;
            StateChecks.checkNotNull(mlKitContext);
            return mlKitContext;
        }
    }

    public static void initialize(Context context) {
        synchronized (lock) {
            // The null check under the lock means repeated calls do nothing, whereas
            // initializeInternal fails its state check if an instance already exists; the inner
            // synchronized re-enters the same monitor.
            if (instance == null) {
                synchronized (lock) {
                    MainThreadExecutor mainThreadExecutor = TaskExecutors.MAIN_THREAD;
                    initializeInternal(context);
                }
            }
        }
    }

    public static MlKitContext initializeInternal(Context context) {
        MlKitContext mlKitContext;
        synchronized (lock) {
            StateChecks.checkState("MlKitContext is already initialized", instance == null);
            MlKitContext mlKitContext2 = new MlKitContext();
            instance = mlKitContext2;
            // The application context is preferred over the given one, which is kept only when
            // getApplicationContext returns null.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            ComponentDiscovery discovery = new ComponentDiscovery(context, new RegistrarNameReader());
            ArrayList registrars = discovery.discover();
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            arrayList.addAll(registrars);
            arrayList2.add(ComponentSpec.ofInstance(context, Context.class));
            arrayList2.add(ComponentSpec.ofInstance(mlKitContext2, MlKitContext.class));
            ComponentRegistry registry = new ComponentRegistry(arrayList, arrayList2);
            mlKitContext2.componentRuntime = registry;
            // compareAndSet from null lets eager initialization run at most once per registry. The
            // components map is copied under the registry's monitor, and initialization then works
            // from that copy outside the monitor.
            if (registry.eagerInitialized.compareAndSet(null, Boolean.TRUE)) {
                HashMap hashMap;
                synchronized (registry) {
                    hashMap = new HashMap(registry.components);
                }
                registry.initializeAll(hashMap, true);
            }
            mlKitContext = instance;
        }
        return mlKitContext;
    }

    public final Object getComponent(Class cls) {
        // Fails once another MlKitContext has replaced instance, so a stale reference cannot reach
        // components through its old registry.
        StateChecks.checkState("MlKitContext has been deleted", instance == this);
        StateChecks.checkNotNull(this.componentRuntime);
        return this.componentRuntime.get(cls);
    }

    public final Context getApplicationContext() {
        return (Context) getComponent(Context.class);
    }
}
