/*
 * Runs one of five follow-ups on RequiredPermissionsRequestingActivity, picked by the kind given
 * at construction. Kind 1 reports success and closes the activity. The others clear pageAnimator,
 * and kinds 2 and 3 also hide a page view, each only when currentPage passes a check. The check
 * reads currentPage when the runnable runs, so if the page changed in the meantime, pageAnimator
 * and the page views are left as they are.
 */
package app.entry.callbacks;

import android.view.View;

import com.taltato.gallery.activity.RequiredPermissionsRequestingActivity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final RequiredPermissionsRequestingActivity activity;

    public ActivityRunnable(RequiredPermissionsRequestingActivity requiredPermissionsRequestingActivity, int i) {
        this.kind = i;
        this.activity = requiredPermissionsRequestingActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Clears pageAnimator only while page 2 is still current; otherwise nothing
                // changes.
                if (this.activity.currentPage == 2) {
                    this.activity.pageAnimator = null;
                    return;
                }
                return;
            case 1:
                int i = RequiredPermissionsRequestingActivity.NO_FLAGS;
                // -1 is Activity.RESULT_OK; it is set before finish() so the result goes back with
                // the closing activity.
                this.activity.setResult(-1);
                this.activity.finish();
                return;
            case 2:
                // Acts only once page 1 is no longer current; a null mediaReadingPage still has
                // pageAnimator cleared.
                if (this.activity.currentPage != 1) {
                    RequiredPermissionsRequestingActivity requiredPermissionsRequestingActivity = this.activity;
                    requiredPermissionsRequestingActivity.pageAnimator = null;
                    View readingPage = requiredPermissionsRequestingActivity.mediaReadingPage;
                    if (readingPage != null) {
                        // 4 is View.INVISIBLE: the page is not drawn but keeps its layout space.
                        readingPage.setVisibility(4);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                if (this.activity.currentPage != 2) {
                    RequiredPermissionsRequestingActivity permissionsActivity = this.activity;
                    permissionsActivity.pageAnimator = null;
                    View managementPage = permissionsActivity.mediaManagementPage;
                    if (managementPage != null) {
                        managementPage.setVisibility(4);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.activity.currentPage == 1) {
                    this.activity.pageAnimator = null;
                    return;
                }
                return;
        }
    }
}
