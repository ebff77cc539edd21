/*
 * Lazily supplies one of four drawables from the holder it was built with, chosen by kind: kinds
 * 0, 1 and 2 each name a fixed resource and every other kind falls to a fourth. The drawable is
 * checked to be non-null before it is returned, so a resource that fails to load throws here
 * instead of passing null on to the caller.
 */
package app.gallery.ui;

import kotlin.jvm.functions.Function0;
import app.protobuf.Preconditions;

import android.graphics.drawable.Drawable;

public final class DrawableSupplier implements Function0 {
    public final int kind;
    public final DrawableHolder host;

    public DrawableSupplier(DrawableHolder host, int i) {
        this.kind = i;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Drawable drawableD = this.host.getDrawable(2131230914);
                Preconditions.checkNotNull(drawableD);
                return drawableD;
            case 1:
                Drawable drawableD2 = this.host.getDrawable(2131230913);
                Preconditions.checkNotNull(drawableD2);
                return drawableD2;
            case 2:
                Drawable drawableD3 = this.host.getDrawable(2131230915);
                Preconditions.checkNotNull(drawableD3);
                return drawableD3;
            // The default branch also takes negative kinds and any kind above 2.
            default:
                Drawable drawableD4 = this.host.getDrawable(2131230916);
                Preconditions.checkNotNull(drawableD4);
                return drawableD4;
        }
    }
}
