/*
 * Holds a decoded Bitmap together with the Point and Size passed in at construction; all three
 * fields are final.
 */
package app.media2;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Size;

public final class DecodedBitmap {
    public final Bitmap bitmap;
    public final Point position;
    public final Size size;

    public DecodedBitmap(Size size, Point point, Bitmap bitmap) {
        this.size = size;
        this.position = point;
        this.bitmap = bitmap;
    }
}
