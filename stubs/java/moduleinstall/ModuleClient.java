/*
 * Stand-in, under the name the app imports, for Play services' module install client
 * (com.google.android.gms.common.moduleinstall.ModuleInstallClient, not served by the registry):
 * its availability check and the remote call it runs, both answered by the
 * ModuleInstallClient stand-in and handed on as a ServiceTask.
 */
package moduleinstall;

import android.content.Context;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallResponse;
import com.google.android.gms.tasks.Task;
import remote.RequestBuilder;
import result.ModuleResult;
import tasks.ServiceTask;

public final class ModuleClient {
    public final Context context;

    public ModuleClient(Context context) {
        this.context = context;
    }

    public ServiceTask<ModuleAvailabilityResponse> checkAvailability(OptionalModuleApi... apis) {
        ServiceTask<ModuleAvailabilityResponse> answer = new ServiceTask<>();
        forward(ModuleInstall.getClient(this.context).areModulesAvailable(apis), answer);
        return answer;
    }

    /** Runs the built call; methodType is the kind of call (0 for a read). */
    public ServiceTask<ModuleResult> request(int methodType, RequestBuilder.Request request) {
        ServiceTask<ModuleResult> answer = new ServiceTask<>();
        // methodType and the request's features and method key are ignored: the call runs at once,
        // with no check that the service offers the features.
        Task<ModuleInstallResponse> task = request.call.run();
        task.addOnSuccessListener(response -> answer.setResult(new ModuleResult(response.getSessionId(), response.areModulesAlreadyInstalled())));
        task.addOnFailureListener(answer::setException);
        return answer;
    }

    private static <T> void forward(Task<T> from, ServiceTask<T> to) {
        from.addOnSuccessListener(to::setResult);
        from.addOnFailureListener(to::setException);
    }
}
