/*
 * Stand-in, under the name the app imports, for Play services'
 * com.google.android.gms.common.moduleinstall.ModuleInstall.getClient (not served by the
 * registry): gives the module install client.
 */
package moduleclient;

import android.content.Context;

import moduleinstall.ModuleClient;

public final class ModuleClientProvider {
    private ModuleClientProvider() {
    }

    public static ModuleClient getModuleClient(Context context) {
        Context app = context.getApplicationContext();
        return new ModuleClient(app != null ? app : context);
    }
}
