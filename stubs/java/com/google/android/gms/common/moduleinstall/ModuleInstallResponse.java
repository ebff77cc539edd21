/*
 * Stand-in for Play services' com.google.android.gms.common.moduleinstall.ModuleInstallResponse
 * (not served by the registry): the answer to an install request, with its session id and whether
 * the modules were installed already.
 */
package com.google.android.gms.common.moduleinstall;

public class ModuleInstallResponse {
    private final int sessionId;
    private final boolean alreadyInstalled;

    public ModuleInstallResponse(int sessionId, boolean alreadyInstalled) {
        this.sessionId = sessionId;
        this.alreadyInstalled = alreadyInstalled;
    }

    public int getSessionId() {
        return sessionId;
    }

    public boolean areModulesAlreadyInstalled() {
        return alreadyInstalled;
    }
}
