/*
 * Handles clicks on the buttons of RequiredPermissionsRequestingActivity, with the action chosen
 * by the kind given at construction. Kinds 0, 2 and 3 forward to onActionButtonClick with 2, 0 and
 * 1 respectively. Kind 1 and every other value call handleBackPressed, but only while currentPage
 * is 2 or 1 respectively, so a click that arrives while another page is current does nothing.
 */
package app.entry.callbacks;

import android.view.View;

import com.taltato.gallery.activity.RequiredPermissionsRequestingActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final RequiredPermissionsRequestingActivity activity;

    public ActivityClickListener(RequiredPermissionsRequestingActivity requiredPermissionsRequestingActivity, int i) {
        this.kind = i;
        this.activity = requiredPermissionsRequestingActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = RequiredPermissionsRequestingActivity.NO_FLAGS;
                this.activity.onActionButtonClick(2);
                return;
            case 1:
                RequiredPermissionsRequestingActivity requiredPermissionsRequestingActivity = this.activity;
                // currentPage is read when the click happens, not when the listener was built.
                if (requiredPermissionsRequestingActivity.currentPage == 2) {
                    requiredPermissionsRequestingActivity.handleBackPressed();
                    return;
                }
                return;
            case 2:
                int j = RequiredPermissionsRequestingActivity.NO_FLAGS;
                this.activity.onActionButtonClick(0);
                return;
            case 3:
                int k = RequiredPermissionsRequestingActivity.NO_FLAGS;
                this.activity.onActionButtonClick(1);
                return;
            // Catches kind 4 and any value outside 0–3, and acts as the back action for page 1.
            default:
                RequiredPermissionsRequestingActivity permissionsActivity = this.activity;
                if (permissionsActivity.currentPage == 1) {
                    permissionsActivity.handleBackPressed();
                    return;
                }
                return;
        }
    }
}
