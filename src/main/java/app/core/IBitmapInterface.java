/*
 * Binder interface with one call that returns a Bitmap, or null, from the remote side.
 * BitmapInterfaceProxy implements its client end.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.IInterface;

public interface IBitmapInterface extends IInterface {
    Bitmap fetchBitmap();
}
