/*
 * Layout listener that compares the view's new size with the window width and height properties.
 * It writes both only when either one differs from what is stored.
 */
package app.entry.callbacks;

import android.util.Log;
import android.view.View;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.property.PropertyKey;
import com.taltato.gallery.activity.BaseActivity;

/**
 * Stores the window size in the activity's properties when the layout size changes.
 */
public final class WindowSizeListener implements View.OnLayoutChangeListener {
    public final BaseActivity activity;

    public WindowSizeListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Size comes only from the new bounds; for example, left 0, right 1080, top 0, bottom 2400
        // gives 1080 by 2400, and the old bounds are ignored.
        int width = right - left;
        int height = bottom - top;
        // A zero or negative size is skipped, so the properties keep the last positive size.
        if (width > 0 && height > 0) {
            PropertyKey propertyKey = BaseActivity.windowWidthProperty;
            BaseActivity baseActivity = this.activity;
            int intValue = ((Number) baseActivity.getProperty(propertyKey)).intValue();
            PropertyKey propertyKey2 = BaseActivity.windowHeightProperty;
            // Height is read only when the width matches; any difference logs at warn level and
            // updates width, then height.
            if (intValue != width || ((Number) baseActivity.getProperty(propertyKey2)).intValue() != height) {
                String str = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(baseActivity.getLogTag());
                String message = app.util.StringFormatter.concatPair(width, height, "Window size changed: ", "x");
                String text;
                if (message == null || (text = message.toString()) == null) {
                    text = "null";
                }
                Log.println(5, tag, text);
                baseActivity.updateProperty(propertyKey, width);
                baseActivity.updateProperty(propertyKey2, height);
            }
        }
    }
}
