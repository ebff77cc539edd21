/*
 * Stand-in for Play services' remote-call builder
 * (com.google.android.gms.common.api.internal.TaskApiCall.Builder, not served by the registry):
 * the features a call needs, its method key and the call itself.
 */
package remote;

import api.ApiFeature;
import moduleinstall.ModuleInstallCall;

public final class RequestBuilder {
    public ApiFeature[] features;
    public boolean autoResolveMissingFeatures;
    public int methodKey;
    public ModuleInstallCall call;

    public Request build() {
        if (this.call == null) {
            throw new IllegalArgumentException("execute parameter required");
        }
        return new Request(this.features, this.autoResolveMissingFeatures, this.methodKey, this.call);
    }

    /** The built call. */
    public static final class Request {
        public final ApiFeature[] features;
        public final boolean autoResolveMissingFeatures;
        public final int methodKey;
        public final ModuleInstallCall call;

        Request(ApiFeature[] features, boolean autoResolveMissingFeatures, int methodKey, ModuleInstallCall call) {
            this.features = features;
            this.autoResolveMissingFeatures = autoResolveMissingFeatures;
            this.methodKey = methodKey;
            this.call = call;
        }
    }
}
