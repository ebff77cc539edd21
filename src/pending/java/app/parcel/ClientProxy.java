/*
 * Binder proxy whose constructor hands the binder, string and code to BinderProxyBase.
 */
package app.parcel;

import android.os.IBinder;

import ipc.BinderProxyBase;

public final class ClientProxy extends BinderProxyBase {
    public ClientProxy(IBinder iBinder, String str, int code) {
        super(iBinder, str, code);
    }
}
