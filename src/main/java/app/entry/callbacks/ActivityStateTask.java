/*
 * Runnable that refreshes one activity property, chosen by kind. Kind 0 re-reads the color mode
 * into its property. Any other kind sets the changing-orientation flag back to false, the flag
 * SettingChangeCallback sets to true while the activity is resumed.
 */
package app.entry.callbacks;

import com.taltato.gallery.activity.BaseActivity;

public final class ActivityStateTask implements Runnable {
    public final int kind;
    public final BaseActivity activity;

    public ActivityStateTask(BaseActivity baseActivity, int kind) {
        this.kind = kind;
        this.activity = baseActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                BaseActivity baseActivity = this.activity;
                Integer colorMode = baseActivity.queryColorMode();
                baseActivity.updateProperty(BaseActivity.colorModeProperty, colorMode);
                return;
            }
            default:
                this.activity.updateProperty(BaseActivity.isChangingOrientationProperty, Boolean.FALSE);
                return;
        }
    }
}
