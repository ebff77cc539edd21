/*
 * Colour helpers: deciding whether a colour is light from its luminance, scaling one colour's
 * alpha before blending it with another, and resolving theme attributes to colours with or without
 * a fallback.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import app.color.XyzColor;
import app.protobuf.AttributeResolver;

public abstract class ThemeColors {
    // Converts sRGB to CIE XYZ; a luminance (Y) above 50 counts as light.
    public static boolean isLightColor(final int n) {
        final boolean b = true;
        // Zero (fully transparent black) is answered at once as not light; alpha is ignored for
        // other values.
        if (n == 0) {
            return false;
        }
        // A per-thread 3-element array is reused so each call avoids allocating.
        final ThreadLocal buffer = XyzColor.BUFFER;
        double[] outXyz = (double[]) buffer.get();
        if (outXyz == null) {
            outXyz = new double[3];
            buffer.set(outXyz);
        }
        final int red = Color.red(n);
        final int green = Color.green(n);
        final int blue = Color.blue(n);
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }
        final double sr = red / 255.0;
        double linearRed;
        // The sRGB curve: values under 0.04045 are on the linear segment, larger ones use the 2.4
        // power.
        if (sr < 0.04045) {
            linearRed = sr / 12.92;
        }
        else {
            linearRed = Math.pow((sr + 0.055) / 1.055, 2.4);
        }
        final double sg = green / 255.0;
        double linearGreen;
        if (sg < 0.04045) {
            linearGreen = sg / 12.92;
        }
        else {
            linearGreen = Math.pow((sg + 0.055) / 1.055, 2.4);
        }
        final double sb = blue / 255.0;
        double linearBlue;
        if (sb < 0.04045) {
            linearBlue = sb / 12.92;
        }
        else {
            linearBlue = Math.pow((sb + 0.055) / 1.055, 2.4);
        }
        outXyz[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
        outXyz[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
        outXyz[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
        // White gives Y = 100, so light; mid grey 0x808080 gives a linear value near 0.216, Y
        // about 21.6, so not light.
        if (outXyz[1] / 100.0 > 0.5) {
            return b;
        }
        return false;
    }
    
    public static int applyAlpha(final int n, final float n2, final int n3) {
        // The overlay's own alpha is scaled by n2 and rounded: alpha 255 with n2 = 0.5 becomes
        // 128, then XyzColor.blend combines it with n.
        return XyzColor.blend(XyzColor.withAlpha(n3, Math.round(n2 * Color.alpha(n3))), n);
    }
    
    public static int getViewColor(final View view, final int n) {
        final Context context = view.getContext();
        // The attribute is resolved for the view's class name; a resource id is read through the
        // context, otherwise the raw data value is the colour.
        final TypedValue resolveByName = AttributeResolver.resolveByName(n, view.getContext(), view.getClass().getCanonicalName());
        final int resourceId = resolveByName.resourceId;
        int color;
        if (resourceId != 0) {
            color = context.getColor(resourceId);
        }
        else {
            color = resolveByName.data;
        }
        return color;
    }
    
    /**
     * Like getViewColor, but when the attribute cannot be resolved the fallback n2 is returned.
     */
    public static int resolveThemeColor(final Context context, final int n, final int n2) {
        final TypedValue resolve = AttributeResolver.resolve(context, n);
        Integer value;
        if (resolve != null) {
            final int resourceId = resolve.resourceId;
            if (resourceId != 0) {
                value = context.getColor(resourceId);
            }
            else {
                value = resolve.data;
            }
        }
        else {
            value = null;
        }
        if (value != null) {
            return value;
        }
        return n2;
    }
}
