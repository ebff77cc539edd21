/*
 * Four-argument property-change callback that redraws a SystemBarsBackground, with kind choosing
 * which change it handles. Every kind casts the first two arguments to BaseActivity and
 * PropertyKey and rejects a null key; the last two hold the old and new values, typed per kind.
 * Kinds 0 and 3 take booleans and always redraw. Kinds 1 and 2 take booleans but redraw only while
 * the full-size navigation bar setting is on. Kind 4 takes Insets and also rejects null values.
 * Any other kind takes integers and drops the gradient paint's shader before redrawing. The result
 * is always Unit.INSTANCE.
 */
package app.gallery.ui;

import android.graphics.Paint;

import app.property.PropertyKey;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.view.SystemBarsBackground;

import kotlin.Unit;

import kotlin.jvm.functions.Function4;

import app.protobuf.Preconditions;

public final class SystemBarsInvalidator implements Function4 {

    public final SystemBarsBackground background;
    /**
     * Fixed at construction; sets which argument types invoke expects.
     */
    public final int kind;

    public SystemBarsInvalidator(SystemBarsBackground background, int kind) {
        this.kind = kind;
        this.background = background;
    }

    @Override
    public Object invoke(Object object, Object object2, Object object3, Object object4) {
        // Kotlin callers expect Unit as this callback's result.
        Unit unit = Unit.INSTANCE;
        SystemBarsBackground Exceptions = this.background;

        switch (kind) {
            case 0: {
                BaseActivity activity = (BaseActivity) object;
                PropertyKey remaining = (PropertyKey) object2;
                // The casts run even where the values go unread, so a wrong argument type throws
                // ClassCastException.
                boolean typeSafe = (Boolean) object3;
                boolean Result = (Boolean) object4;
                int FileSystem = SystemBarsBackground.NO_FLAGS;
                // Throws if the property key passed in is null.
                Preconditions.checkNotNullParameter(remaining, "<unused var>");
                Exceptions.invalidate();
                return unit;
            }
            case 1: {
                BaseActivity activity = (BaseActivity) object;
                PropertyKey remaining = (PropertyKey) object2;
                boolean typeSafe = (Boolean) object3;
                boolean Result = (Boolean) object4;
                int FileSystem = SystemBarsBackground.NO_FLAGS;
                Preconditions.checkNotNullParameter(remaining, "<unused var>");
                // Reads the current setting rather than the callback's values; a null stored value
                // would fail on unboxing.
                if (((Boolean) Exceptions.settings.getProperty(BaseActivity.isFullSizeNavigationBarProperty)).booleanValue()) {
                    Exceptions.invalidate();
                }

                return unit;
            }
            case 2: {
                BaseActivity activity = (BaseActivity) object;
                PropertyKey remaining = (PropertyKey) object2;
                boolean typeSafe = (Boolean) object3;
                boolean Result = (Boolean) object4;
                int FileSystem = SystemBarsBackground.NO_FLAGS;
                Preconditions.checkNotNullParameter(remaining, "<unused var>");
                if (((Boolean) Exceptions.settings.getProperty(BaseActivity.isFullSizeNavigationBarProperty)).booleanValue()) {
                    Exceptions.invalidate();
                }

                return unit;
            }
            case 3: {
                BaseActivity activity = (BaseActivity) object;
                PropertyKey remaining = (PropertyKey) object2;
                boolean typeSafe = (Boolean) object3;
                boolean Result = (Boolean) object4;
                int FileSystem = SystemBarsBackground.NO_FLAGS;
                Preconditions.checkNotNullParameter(remaining, "<unused var>");
                Exceptions.invalidate();
                return unit;
            }
            case 4: {
                BaseActivity activity = (BaseActivity) object;
                PropertyKey remaining = (PropertyKey) object2;
                android.graphics.Insets typeSafe = (android.graphics.Insets) object3;
                android.graphics.Insets Result = (android.graphics.Insets) object4;
                int FileSystem = SystemBarsBackground.NO_FLAGS;
                Preconditions.checkNotNullParameter(remaining, "<unused var>");
                // Insets are non-null in this kind; a null old or new value throws.
                Preconditions.checkNotNullParameter(typeSafe, "<unused var>");
                Preconditions.checkNotNullParameter(Result, "<unused var>");
                Exceptions.invalidate();
                return unit;
            }
            default: {
                BaseActivity backgroundcolor = (BaseActivity) object;
                PropertyKey property = (PropertyKey) object2;
                int oldvalue = (Integer) object3;
                int newvalue = (Integer) object4;
                int i = SystemBarsBackground.NO_FLAGS;
                Preconditions.checkNotNullParameter(property, "<unused var>");
                // The paint may not exist yet, hence the null check.
                Paint paint = Exceptions.gradientPaint;
                if (paint != null) {
                    // The shader is removed before the redraw below.
                    paint.setShader(null);
                }

                Exceptions.invalidate();
                return unit;
            }
        }
    }
}
