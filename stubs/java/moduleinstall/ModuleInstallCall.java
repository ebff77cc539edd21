/*
 * Stand-in for Play services' remote call that installs optional modules (not served by the
 * registry): run() asks the module install client (stand-in, see
 * com.google.android.gms.common.moduleinstall.ModuleInstallClient) to install the request's APIs.
 */
package moduleinstall;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Task;

public final class ModuleInstallCall {
    public final ModuleClient client;
    public final ModuleApiRequest request;
    public final int kind;

    public ModuleInstallCall(ModuleClient client, ModuleApiRequest request, int kind) {
        this.client = client;
        this.request = request;
        this.kind = kind;
    }

    public Task<ModuleInstallResponse> run() {
        ModuleInstallRequest.Builder builder = ModuleInstallRequest.newBuilder();
        for (Object api : this.request.apis) {
            builder.addApi((OptionalModuleApi) api);
        }
        return ModuleInstall.getClient(this.client.context).installModules(builder.build());
    }
}
