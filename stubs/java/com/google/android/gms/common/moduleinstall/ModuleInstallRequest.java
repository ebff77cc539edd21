/*
 * Stand-in for Play services' com.google.android.gms.common.moduleinstall.ModuleInstallRequest
 * (not served by the registry): the optional-module APIs to install.
 */
package com.google.android.gms.common.moduleinstall;

import com.google.android.gms.common.api.OptionalModuleApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModuleInstallRequest {
    private final List<OptionalModuleApi> apis;

    private ModuleInstallRequest(List<OptionalModuleApi> apis) {
        this.apis = Collections.unmodifiableList(new ArrayList<>(apis));
    }

    public List<OptionalModuleApi> getApis() {
        return apis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * This builder only collects APIs. Play services' builder also takes an install status
     * listener through setListener, which this stub lacks.
     */
    public static final class Builder {
        private final ArrayList<OptionalModuleApi> apis = new ArrayList<>();

        public Builder addApi(OptionalModuleApi api) {
            this.apis.add(api);
            return this;
        }

        public ModuleInstallRequest build() {
            if (this.apis.isEmpty()) {
                throw new IllegalArgumentException("APIs must not be empty.");
            }
            return new ModuleInstallRequest(this.apis);
        }
    }
}
