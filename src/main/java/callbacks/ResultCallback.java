package callbacks;

import app.modules.ModuleAvailability;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import app.modules.ModuleInstallEvent;
import kotlin.jvm.functions.Function1;

/**
 * Hands the answer of a Play-services module task to the analyzer's handler, as the app's own
 * types: kind 11 an availability answer (ModuleAvailability), kind 9 a finished install
 * (ModuleInstallEvent); any other kind passes the answer on as it is.
 */
public final class ResultCallback implements OnSuccessListener {
    public final int kind;
    public final Function1 handler;

    public ResultCallback(int kind, Function1 handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 11:
                this.handler.invoke(new ModuleAvailability(((ModuleAvailabilityResponse) result).areModulesAvailable()));
                return;
            case 9:
                this.handler.invoke(new ModuleInstallEvent());
                return;
            default:
                this.handler.invoke(result);
        }
    }
}
