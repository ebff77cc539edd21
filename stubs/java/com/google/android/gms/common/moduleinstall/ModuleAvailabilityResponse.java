/*
 * Stand-in for Play services' com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse
 * (not served by the registry): whether the optional modules asked about are installed.
 */
package com.google.android.gms.common.moduleinstall;

public final class ModuleAvailabilityResponse {
    private final boolean available;

    public ModuleAvailabilityResponse(boolean available) {
        this.available = available;
    }

    public boolean areModulesAvailable() {
        return available;
    }
}
