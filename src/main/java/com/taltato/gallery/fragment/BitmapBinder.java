/*
 * Wraps a single Bitmap in a local Binder so it can be passed through a Parcel. Callers in the
 * same process get this object back directly through attachInterface. Remote callers send
 * transaction code 1 and receive the bitmap written into the reply parcel.
 */
package com.taltato.gallery.fragment;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.core.IBitmapInterface;

public final class BitmapBinder extends Binder implements IBitmapInterface {
    private static final String DESCRIPTOR = "com.taltato.gallery.IBitmapInterface";
    public static final int FLAGS = 0;
    public final Bitmap bitmap;

    public BitmapBinder(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Registering itself under DESCRIPTOR lets queryLocalInterface hand same-process callers
        // this object directly, so no parceling happens for them.
        attachInterface(this, DESCRIPTOR);
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    @Override // app.core.IBitmapInterface
    public final Bitmap fetchBitmap() {
        return this.bitmap;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        String str = DESCRIPTOR;
        // Only codes in the call range, FIRST_CALL_TRANSACTION (1) to LAST_CALL_TRANSACTION
        // (0xFFFFFF), must carry the interface token; system codes outside it skip the check.
        if (i >= 1 && i <= 16777215) {
            parcel.enforceInterface(str);
        }
        // This value is IBinder.INTERFACE_TRANSACTION, the descriptor query, which is answered
        // with DESCRIPTOR alone.
        if (i == 1598968902) {
            parcel2.writeString(str);
            return true;
        } else if (i != 1) {
            return super.onTransact(i, parcel, parcel2, i2);
        } else {
            // Reply layout is a no-exception header, then 1 followed by the parceled bitmap, or 0
            // alone when bitmap is null; readers must check that int before unparceling.
            parcel2.writeNoException();
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                parcel2.writeInt(1);
                bitmap.writeToParcel(parcel2, 1);
            } else {
                parcel2.writeInt(0);
            }
            return true;
        }
    }
}
