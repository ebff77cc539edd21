/*
 * Stand-in, under the name the app imports, for Play services' ModuleInstallResponse
 * (com.google.android.gms.common.moduleinstall.ModuleInstallResponse, whose stand-in this extends).
 */
package result;

import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;

public final class ModuleResult extends ModuleInstallResponse {
    public ModuleResult(int sessionId, boolean alreadyInstalled) {
        super(sessionId, alreadyInstalled);
    }
}
