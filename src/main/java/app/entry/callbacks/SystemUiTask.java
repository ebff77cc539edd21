/*
 * Runnable for one system-bar or permission step of an activity. Kind 3 and up reads the real
 * window insets and writes the navigation-bar and status-bar properties. Kind 2 pushes those
 * properties back to the window. Kind 0 is the delayed step that marks the navigation bar hidden,
 * and kind 1 opens the permission-request screen. Kinds 2 and up depend on the resumed property
 * and on the shared fullSizeNavigationBarTask, which kind 3 creates and schedules and kind 2
 * checks.
 */
package app.entry.callbacks;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.view.WindowInsets;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.core.AudioSettingsHolder;
import app.core.AudioFocusState;
import app.property.PropertyKey;
import app.property.PropertyStore;
import app.task.ScheduledRunnable;
import com.taltato.gallery.activity.BaseActivity;

/**
 * System UI work for an activity; {@code kind} picks the action to run.
 */
public final class SystemUiTask implements Runnable {
    public final int kind;
    public final BaseActivity activity;

    public SystemUiTask(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BaseActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // This is what fullSizeNavigationBarTask runs after its 1000 ms delay, so the
                // navigation property turns false without any inset change; priority 3 is
                // Log.DEBUG.
                activity.setProperty(BaseActivity.isNavigationBarVisibleProperty, Boolean.FALSE);
                String str = LogConfig.TAG;
                Log.println(3, TaskUtils.galleryTag(activity.getLogTag()), "reportSystemUiVisibility, hide system ui");
                return;
            }
            case 1:
                // With request code 0 nothing is launched; any other value is passed on as the
                // request code for the result.
                if (activity.requiredMediaPermissionsRequestCode != 0) {
                    String packageName = activity.getPackageName();
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName,
                            app.util.StringFormatter.concat(packageName, ".activity.RequiredPermissionsRequestingActivity")));
                    activity.startActivityForResult(intent, activity.requiredMediaPermissionsRequestCode);
                    // The first 0 selects the opening transition, so the new screen fades in; the
                    // last 0 is the background color.
                    activity.overrideActivityTransition(0, android.R.anim.fade_in, 0);
                }
                return;
            case 2:
                if ((Boolean) activity.getProperty(BaseActivity.isResumedProperty)) {
                    PropertyKey navigationBarKey = BaseActivity.isNavigationBarVisibleProperty;
                    ScheduledRunnable scheduledRunnable;
                    // A hidden navigation bar is left alone while the full-size navigation bar task is pending.
                    if ((Boolean) activity.getProperty(navigationBarKey)
                            || (scheduledRunnable = activity.fullSizeNavigationBarTask) == null
                            || !scheduledRunnable.isScheduled()) {
                        activity.applyNavigationBarVisibility((Boolean) activity.getProperty(navigationBarKey));
                    }
                    // The status bar is applied on every resumed run, independent of the
                    // navigation check above.
                    activity.applyStatusBarVisibility((Boolean) activity.getProperty(BaseActivity.isStatusBarVisibleProperty));
                }
                return;
            default:
                if ((Boolean) activity.getProperty(BaseActivity.isResumedProperty)) {
                    WindowInsets rootWindowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                    // Root insets are null while the decor view is not attached, and then no
                    // property changes.
                    if (rootWindowInsets != null) {
                        boolean isVisible = rootWindowInsets.isVisible(WindowInsets.Type.navigationBars());
                        boolean isVisible2 = rootWindowInsets.isVisible(WindowInsets.Type.statusBars());
                        boolean isFullSize = (Boolean) activity.getProperty(BaseActivity.isFullSizeNavigationBarProperty);
                        PropertyKey navigationBarKey = BaseActivity.isNavigationBarVisibleProperty;
                        PropertyStore stateHolder = activity.stateHolder;
                        // The delayed path applies only to a non-full-size bar that the activity
                        // allows, with mistouch prevention off; every other combination copies the
                        // inset visibility straight into the property.
                        if (!isFullSize && activity.isNavigationBarAllowed()) {
                            AudioSettingsHolder settings = (AudioSettingsHolder) activity.mediaViewModel.getValue();
                            PropertyKey autoHideKey = AudioFocusState.isFullscreenMistouchPreventionKey;
                            if (!(Boolean) ((BaseComponent) settings).getProperty(autoHideKey)) {
                                ScheduledRunnable scheduledRunnable2 = activity.fullSizeNavigationBarTask;
                                if (scheduledRunnable2 == null) {
                                    scheduledRunnable2 = new ScheduledRunnable(activity, new SystemUiTask(activity, 0));
                                    activity.fullSizeNavigationBarTask = scheduledRunnable2;
                                }
                                // While the status bar shows, the navigation bar is marked hidden after a delay.
                                if (isVisible2) {
                                    scheduledRunnable2.postIfAbsent(1000L);
                                } else {
                                    // Once the status bar is hidden, any pending hide is cancelled
                                    // and the navigation property keeps its last value.
                                    scheduledRunnable2.cancel();
                                }
                            } else {
                                stateHolder.setValue(navigationBarKey, isVisible);
                            }
                        } else {
                            stateHolder.setValue(navigationBarKey, isVisible);
                        }
                        Boolean statusBarVisible = isVisible2;
                        PropertyKey statusBarKey = BaseActivity.isStatusBarVisibleProperty;
                        // The status property always follows the inset; for example, status
                        // visible with navigation hidden stores true here whichever branch ran
                        // above.
                        stateHolder.setValue(statusBarKey, statusBarVisible);
                        String str3 = LogConfig.TAG;
                        String logTag = activity.getLogTag();
                        // The verbose log, which compares raw inset visibility with the stored
                        // properties, is built only when debug logging is on.
                        if (LogConfig.debugEnabled) {
                            String galleryTag = TaskUtils.galleryTag(logTag);
                            Object statusBarProperty = activity.getProperty(statusBarKey);
                            Object navigationBarProperty = activity.getProperty(navigationBarKey);
                            String message = "reportSystemUiVisibility, status bar: " + isVisible2 + ", nav bar: " + isVisible
                                    + ",status bar property: " + statusBarProperty + ", nav bar property: " + navigationBarProperty;
                            String text;
                            if (message == null || (text = message.toString()) == null) {
                                text = "null";
                            }
                            Log.println(2, galleryTag, text);
                        }
                    }
                }
                return;
        }
    }
}
