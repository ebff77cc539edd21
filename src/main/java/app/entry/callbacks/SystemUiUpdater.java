/*
 * Runnable bound to a filmstrip host activity. Kind 0 refreshes the system UI appearance. Any
 * other kind recomputes the status-bar and navigation-bar visibility properties from the current
 * filmstrip fragment, then logs the result when debug logging is on. Without a fragment it does
 * nothing.
 */
package app.entry.callbacks;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.gallery.ui.MediaDetailsState;
import app.property.PropertyKey;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.MediaFragment;

public final class SystemUiUpdater implements Runnable {
    public final int kind;
    public final FilmstripHostActivity owner;

    public SystemUiUpdater(FilmstripHostActivity filmstripHostActivity, int i) {
        this.kind = i;
        this.owner = filmstripHostActivity;
    }

    @Override
    public final void run() {
        FilmstripHostActivity filmstripHostActivity = this.owner;
        switch (this.kind) {
            case 0:
                filmstripHostActivity.updateSystemUiAppearance();
                break;
            default:
                // The host's fragment is cast to FilmstripFragment, so another fragment type fails
                // here; null skips the whole update.
                MediaFragment filmstripFragment = (FilmstripFragment) filmstripHostActivity.fragment;
                if (filmstripFragment != null) {
                    PropertyKey propertyKey = FilmstripFragment.areControlsVisible;
                    // The status bar shows when controls are visible or the background is hidden.
                    // For example, with controls hidden and the background visible the result is
                    // false; hiding the background alone flips it to true. Both properties are
                    // unboxed, so neither may be null.
                    Boolean boolPropertyValue = (Boolean) filmstripFragment.getProperty(propertyKey) || !(Boolean) filmstripFragment.getProperty(FilmstripFragment.isBackgroundVisible);
                    PropertyKey propertyKey2 = BaseActivity.isStatusBarVisibleProperty;
                    filmstripHostActivity.setProperty(propertyKey2, boolPropertyValue);
                    // The navigation bar uses the status-bar rule plus one more condition: any
                    // details state other than CLOSED keeps it visible. So open details with
                    // hidden controls show the nav bar but not the status bar.
                    filmstripHostActivity.setProperty(BaseActivity.isNavigationBarVisibleProperty, Boolean.valueOf((Boolean) filmstripFragment.getProperty(propertyKey) || !(Boolean) filmstripFragment.getProperty(FilmstripFragment.isBackgroundVisible) || filmstripFragment.getProperty(FilmstripFragment.mediaDetailsState) != MediaDetailsState.CLOSED));
                    String logTag = filmstripHostActivity.getLogTag();
                    if (LogConfig.debugEnabled) {
                        String TAG = TaskUtils.galleryTag(logTag);
                        // The values are read back from the activity after setting, so the log
                        // shows what the properties now hold.
                        Object statusBar = filmstripHostActivity.getProperty(propertyKey2);
                        Object navBar = filmstripHostActivity.getProperty(BaseActivity.isNavigationBarVisibleProperty);
                        String message = "updateSystemUiVisibility, status bar: " + statusBar + ", nav bar: " + navBar;
                        String asString;
                        if (message == null || (asString = message.toString()) == null) {
                            asString = "null";
                        }
                        Log.println(2, TAG, asString);
                    }
                }
                break;
        }
    }
}
