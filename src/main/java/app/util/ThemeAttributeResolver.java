/*
 * Reads one attribute from the platform Animation_Activity style and returns its resource id, or
 * -1 when the attribute holds no resource.
 */
package app.util;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class ThemeAttributeResolver {

    public static int resolveResourceId(Context context, int attrId) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attrId});
        int resId = a.getResourceId(0, -1);
        // The TypedArray is recycled only after the id is read, and must not be touched
        // afterwards.
        a.recycle();
        return resId;
    }
}
