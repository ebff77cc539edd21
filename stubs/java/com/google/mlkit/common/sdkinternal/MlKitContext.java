/*
 * Stand-in for ML Kit's com.google.mlkit.common.sdkinternal.MlKitContext (not served by the
 * registry): initializeIfNeeded keeps the application context for the ML Kit stand-ins; calling
 * it again does nothing.
 */
package com.google.mlkit.common.sdkinternal;

import android.content.Context;

public final class MlKitContext {
    private static MlKitContext instance;
    private final Context applicationContext;

    private MlKitContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized MlKitContext initializeIfNeeded(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new MlKitContext(app != null ? app : context);
        }
        return instance;
    }

    public static synchronized MlKitContext getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MlKitContext has not been initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
