/*
 * Gives an app installation a stable identifier. The first call stores a random UUID in shared
 * preferences, and later calls read it back.
 */
package mlkit.runtime;

import android.content.Context;

import app.builder.ComponentSpecBuilder;
import app.callback.DispatchingFactory;
import app.components.ComponentDependency;
import app.components.ComponentSpec;

import java.util.UUID;

public final class InstanceIdProvider {
    public static final ComponentSpec componentDescriptor;
    public final Context context;

    static {
        // Declares the component as depending on MlKitContext and Context, with creation delegated
        // to DispatchingFactory(3).
        ComponentSpecBuilder builder = ComponentSpec.builder(InstanceIdProvider.class);
        builder.add(new ComponentDependency(1, 0, MlKitContext.class));
        builder.add(new ComponentDependency(1, 0, Context.class));
        builder.factory = new DispatchingFactory(3);
        componentDescriptor = builder.build();
    }

    public InstanceIdProvider(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two concurrent first calls on this instance cannot each store a
     * different UUID. apply writes to disk asynchronously but updates the in-memory preferences at
     * once, so the next read sees the new value.
     */
    public final synchronized String getInstanceId() {
        String string = this.context.getSharedPreferences("com.google.mlkit.internal", 0).getString("ml_sdk_instance_id", null);
        if (string != null) {
            return string;
        }
        String string2 = UUID.randomUUID().toString();
        this.context.getSharedPreferences("com.google.mlkit.internal", 0).edit().putString("ml_sdk_instance_id", string2).apply();
        return string2;
    }
}
