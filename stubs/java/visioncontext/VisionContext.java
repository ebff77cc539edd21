/*
 * Stand-in, under the name the app imports, for ML Kit's context initialization
 * (com.google.mlkit.common.sdkinternal.MlKitContext.initializeIfNeeded, whose stand-in it calls).
 */
package visioncontext;

import android.content.Context;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class VisionContext {
    private VisionContext() {
    }

    public static void initialize(Context context) {
        MlKitContext.initializeIfNeeded(context);
    }
}
