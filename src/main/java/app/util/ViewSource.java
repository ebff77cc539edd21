/*
 * Abstract source of child views by index, with a readiness check.
 */
package app.util;

import android.view.View;

public abstract class ViewSource {
    public abstract View getChildView(final int p0);
    
    public abstract boolean isReady();
}
