/*
 * Reads grid settings from resources once at construction: an enabled flag defaulting to false,
 * three integers defaulting to 0, and the display density, each under a fixed resource id.
 */
package app.layout;

import app.protobuf.ResourceFlags;
import app.util.ResourceInts;

import android.content.Context;

public final class GridConfig {
    /**
     * Math.round(5.1000000000000005) gives 5, so levelCount is 5.
     */
    public static final int levelCount = (int) Math.round(5.1000000000000005);

    public final boolean isEnabled;
    public final int gridSpan;
    public final int gridSpanLarge;
    public final int thumbnailSize;
    public final float density;

    public GridConfig(Context context) {
        boolean enabled = ResourceFlags.readBoolean(context, 2130968992, false);
        int span = ResourceInts.readInt(context, 2130968991, 0);
        int spanLarge = ResourceInts.readInt(context, 2130968990, 0);
        int thumbnail = ResourceInts.readInt(context, 2130968855, 0);
        // Density comes from the display metrics of the given context's resources.
        float screenDensity = context.getResources().getDisplayMetrics().density;

        this.isEnabled = enabled;
        this.gridSpan = span;
        this.gridSpanLarge = spanLarge;
        this.thumbnailSize = thumbnail;
        this.density = screenDensity;
    }
}
