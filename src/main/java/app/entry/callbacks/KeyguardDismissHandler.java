/*
 * Reacts to a successful keyguard dismissal for the camera filmstrip activity: it logs the event
 * at debug level and then turns off the activity's show-when-locked mode, so the activity no
 * longer appears above the lock screen.
 */
package app.entry.callbacks;

import android.app.KeyguardManager;
import android.util.Log;

import com.taltato.gallery.activity.CameraFilmstripActivity;

import app.collection.LogConfig;
import app.collection.TaskUtils;

public final class KeyguardDismissHandler extends KeyguardManager.KeyguardDismissCallback {
    public final CameraFilmstripActivity activity;

    public KeyguardDismissHandler(CameraFilmstripActivity cameraFilmstripActivity) {
        this.activity = cameraFilmstripActivity;
    }

    @Override
    public final void onDismissSucceeded() {
        String str = LogConfig.TAG;
        CameraFilmstripActivity cameraFilmstripActivity = this.activity;
        Log.println(3, TaskUtils.galleryTag(cameraFilmstripActivity.getLogTag()), "Keyguard is dismissed");
        super.onDismissSucceeded();
        cameraFilmstripActivity.setShowWhenLocked(false);
    }
}
