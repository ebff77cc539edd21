/*
 * Stand-in for Play services' com.google.android.gms.common.moduleinstall.ModuleInstall (not
 * served by the registry): gives the module install client.
 */
package com.google.android.gms.common.moduleinstall;

import android.content.Context;

public final class ModuleInstall {
    private ModuleInstall() {
    }

    public static ModuleInstallClient getClient(Context context) {
        Context app = context.getApplicationContext();
        return new ModuleInstallClient(app != null ? app : context);
    }
}
