/*
 * Acts as the client-side Binder proxy for IBitmapInterface. fetchBitmap writes the interface
 * token, sends transaction code 1 to the remote binder and reads a Bitmap back from the reply
 * parcel.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BitmapInterfaceProxy implements IBitmapInterface {
    /**
     * Must be set before any call, because asBinder and fetchBitmap both use it directly.
     */
    public IBinder remote;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // app.core.IBitmapInterface
    public final Bitmap fetchBitmap() {
        try {
            Bitmap bitmapCreateFromParcel;
            Parcel parcelObtain = Parcel.obtain();
            Parcel parcelObtain2 = Parcel.obtain();
            try {
                parcelObtain.writeInterfaceToken("com.taltato.gallery.IBitmapInterface");
                this.remote.transact(1, parcelObtain, parcelObtain2, 0);
                // Rethrows any exception that the remote side wrote into the reply, before the
                // payload is read.
                parcelObtain2.readException();
                // A leading int of 0 marks a null bitmap, and any other value means a parcelled
                // Bitmap follows.
                if (parcelObtain2.readInt() != 0) {
                    bitmapCreateFromParcel = Bitmap.CREATOR.createFromParcel(parcelObtain2);
                } else {
                    bitmapCreateFromParcel = null;
                }
                return bitmapCreateFromParcel;
            } finally {
                // Both parcels go back to the pool even when the transaction or the read throws.
                parcelObtain2.recycle();
                parcelObtain.recycle();
            }
        } catch (RemoteException e) {
            // Lets RemoteException escape from a method whose interface declares no checked
            // exceptions.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
