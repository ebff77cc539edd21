/*
 * Records a view's window insets on its fragment. On the first delivery to a fragment that is not
 * destroyed, a copy is stored, each pending TaskContext in activeCloseables is resolved with it,
 * and that collection is then set to null. Later deliveries only overwrite the stored copy. A
 * destroyed fragment stores nothing: its first delivery is logged as an error and later ones are
 * ignored. The insets given in are always returned unchanged.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import java.util.AbstractCollection;
import java.util.Iterator;

import app.protobuf.Preconditions;
import app.property.ChainedPropertyRef;
import app.task.TaskContext;
import app.util.StringFormatter;
import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final Fragment fragment;

    public WindowInsetsListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        ChainedPropertyRef chainedPropertyRef = Fragment.recycledViewPool;
        Preconditions.checkNotNull(view, "<unused var>");
        Preconditions.checkNotNull(windowInsets, "insets");
        // A copy is stored instead of the object the framework passed in.
        WindowInsets windowInsets2 = new WindowInsets(windowInsets);
        Fragment fragment = this.fragment;
        // A null property marks the first delivery; once it is set, every later call takes the
        // else branch.
        Object propertyValue = fragment.getPropertyValue(Fragment.windowInsetsProperty);
        String message = "null";
        if (propertyValue == null) {
            if (!fragment.destroyed) {
                String TAG = LogConfig.TAG;
                String logTag = fragment.getLogTag();
                // The log message is built only when verbose logging is on, and it falls back to
                // "null" when the formatter gives nothing.
                if (LogConfig.verboseEnabled) {
                    String tag = TaskUtils.galleryTag(logTag);
                    String text = StringFormatter.prefixed(fragment.getPropertyValue(Fragment.safeLayoutInsetsProperty), "onViewCreated, first window insets applied, safe layout insets: ");
                    if (text != null) {
                        String string = text.toString();
                        if (string != null) {
                            message = string;
                        }
                    }
                    Log.println(2, tag, message);
                }
                // Stored before the waiters are resolved, so code that reads the property while
                // they resolve already finds the insets.
                fragment.putPropertyValue(Fragment.windowInsetsProperty, windowInsets2);
                AbstractCollection abstractCollection = fragment.activeCloseables;
                if (abstractCollection != null) {
                    Iterator it = abstractCollection.iterator();
                    Preconditions.checkNotNullExpressionValue(it, "iterator(...)");
                    while (it.hasNext()) {
                        Object obj = it.next();
                        Preconditions.checkNotNullExpressionValue(obj, "next(...)");
                        ((TaskContext) obj).resolve(windowInsets2);
                    }
                }
                // Setting the collection to null after resolving means each waiter is resolved
                // once.
                fragment.activeCloseables = null;
                return windowInsets;
            } else {
                String TAG = LogConfig.TAG;
                // Logged at error level, and neither the property nor the waiters are touched.
                Log.println(6, TaskUtils.galleryTag(fragment.getLogTag()), "onViewCreated, first window insets applied after destroying");
                return windowInsets;
            }
        } else if (!fragment.destroyed) {
            String TAG = LogConfig.TAG;
            String logTag = fragment.getLogTag();
            if (LogConfig.verboseEnabled) {
                String tag = TaskUtils.galleryTag(logTag);
                String text = StringFormatter.prefixed(fragment.getPropertyValue(Fragment.safeLayoutInsetsProperty), "onViewCreated, window insets applied, safe layout insets: ");
                if (text != null) {
                    String string = text.toString();
                    if (string != null) {
                        message = string;
                    }
                }
                Log.println(2, tag, message);
            }
            fragment.putPropertyValue(Fragment.windowInsetsProperty, windowInsets2);
        }
        // Reached by later deliveries, and by those to a destroyed fragment, which store nothing.
        return windowInsets;
    }
}
