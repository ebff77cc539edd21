package app.protobuf;

import android.content.Context;
import android.content.ContextWrapper;

import com.taltato.gallery.activity.BaseActivity;

/**
 * Finds the activity that a view's context belongs to, through the context wrappers (themes,
 * dialogs) around it.
 */
public final class ActivityResolver {

    private ActivityResolver() {
    }

    /** The gallery activity of the context, or null when the context belongs to none. */
    public static BaseActivity findActivity(Context context) {
        Context current = context;
        // getBaseContext can return null for a wrapper with no base, which ends the loop with
        // null.
        while (current != null) {
            if (current instanceof BaseActivity) {
                return (BaseActivity) current;
            }
            // Only wrappers lead further, so any other context ends the search.
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            // A wrapper whose base is itself would otherwise loop forever.
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }

    /** Same as {@link #findActivity(Context)}. */
    public static BaseActivity find(Context context) {
        return findActivity(context);
    }

    /** Same as {@link #findActivity(Context)}. */
    public static BaseActivity findBaseActivity(Context context) {
        return findActivity(context);
    }
}
