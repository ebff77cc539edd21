/*
 * Stand-in for the request that Play services' module install client sends
 * (com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest, not served by the
 * registry): the optional-module APIs to install, and whether the install is urgent.
 */
package moduleinstall;

import java.util.ArrayList;
import java.util.List;

public final class ModuleApiRequest {
    public final List apis;
    public final boolean urgent;

    private ModuleApiRequest(List apis, boolean urgent) {
        this.apis = apis;
        this.urgent = urgent;
    }

    public static ModuleApiRequest create(List apis, boolean urgent) {
        return new ModuleApiRequest(new ArrayList(apis), urgent);
    }
}
