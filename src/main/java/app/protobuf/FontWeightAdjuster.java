/*
 * Returns the typeface re-created with its weight shifted by the configuration's font weight
 * adjustment, or null when the adjustment is undefined (Integer.MAX_VALUE), zero, or there is no
 * typeface.
 */
package app.protobuf;

import android.content.res.Configuration;
import android.graphics.Typeface;
import androidx.core.math.MathUtils;

public abstract class FontWeightAdjuster {
    public static Typeface createAdjustedTypeface(Configuration configuration, Typeface typeface) {
        int weightAdjustment = configuration.fontWeightAdjustment;
        if (weightAdjustment == Integer.MAX_VALUE) return null;
        if (weightAdjustment == 0) return null;
        if (typeface == null) return null;
        // Italic is kept and weight is clamped to 1..1000: weight 400 with adjustment 300 gives
        // 700, and 900 with 300 gives 1000.
        return Typeface.create(typeface, MathUtils.clamp(typeface.getWeight() + configuration.fontWeightAdjustment, 1, 1000), typeface.isItalic());
    }
}
