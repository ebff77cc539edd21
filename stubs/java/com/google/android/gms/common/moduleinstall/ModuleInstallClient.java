/*
 * Stand-in for Play services' com.google.android.gms.common.moduleinstall.ModuleInstallClient
 * (not served by the registry). The ML Kit stand-ins (image labeler, subject segmenter) carry
 * their models with them, so their modules are always available and installing them finds them
 * installed already; nothing is downloaded.
 */
package com.google.android.gms.common.moduleinstall;

import android.content.Context;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;

public final class ModuleInstallClient {
    private final Context context;

    ModuleInstallClient(Context context) {
        this.context = context;
    }

    public Task<ModuleAvailabilityResponse> areModulesAvailable(OptionalModuleApi... apis) {
        Task<ModuleAvailabilityResponse> task = new Task<>();
        task.setResult(new ModuleAvailabilityResponse(true));
        return task;
    }

    public Task<ModuleInstallResponse> installModules(ModuleInstallRequest request) {
        Task<ModuleInstallResponse> task = new Task<>();
        task.setResult(new ModuleInstallResponse(0, true));
        return task;
    }
}
