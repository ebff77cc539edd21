/*
 * Reads color state lists and drawables from styled attributes. Each reader prefers to load the
 * referenced resource through ColorStateLists or DrawableLoader, and falls back to the
 * TypedArray's own getter. A separate check reports a large system font scale.
 */
package app.protobuf;

import support.ColorStateLists;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import widget.TypedArrayWrapper;

public abstract class ResourceCompat {
    public static ColorStateList getColorStateListFromAttrs(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resId = typedArray.getResourceId(index, 0);
            // A 0 id means the attribute is not a resource reference, for example an inline color,
            // so only the TypedArray getter can read it; a null from the loader also falls through
            // to it.
            if (resId != 0) {
                ColorStateList cs = ColorStateLists.loadColorStateList(context, resId);
                if (cs != null) {
                    return cs;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    public static ColorStateList getColorStateListFromWrapper(Context context, TypedArrayWrapper wrapper, int index) {
        // The wrapper's own TypedArray is used for the checks, but the fallback reads through the
        // wrapper's getColorStateList.
        TypedArray typedArray = (TypedArray) wrapper.typedArray;
        if (typedArray.hasValue(index)) {
            int resId = typedArray.getResourceId(index, 0);
            if (resId != 0) {
                ColorStateList cs = ColorStateLists.loadColorStateList(context, resId);
                if (cs != null) {
                    return cs;
                }
            }
        }
        return wrapper.getColorStateList(index);
    }

    public static Drawable getDrawableFromAttrs(Context context, TypedArray typedArray, int index) {
        if (typedArray.hasValue(index)) {
            int resId = typedArray.getResourceId(index, 0);
            if (resId != 0) {
                // Same order as the color readers: a referenced drawable is loaded first, and
                // typedArray.getDrawable is used when there is no id or the load returns null.
                Drawable d = DrawableLoader.loadDrawable(context, resId);
                if (d != null) {
                    return d;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    public static boolean isLargeFontScale(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        // Scales of 1.3 and above count as large: 1.3 gives true and 1.15 gives false.
        return fontScale >= 1.3F;
    }
}
