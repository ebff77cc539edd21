package app.entry.callbacks;

import androidx.activity.OnBackPressedCallback;

import com.taltato.gallery.activity.RequiredPermissionsRequestingActivity;
import com.taltato.gallery.fragment.Fragment;


/**
 * Back button and back gesture callback; kind picks the target: 0 the permission pages of
 * RequiredPermissionsRequestingActivity (close the open page, or finish on the first page), 2 a
 * gallery fragment, which asks its host to go back to the previous page.
 */
public final class PermissionBackListener extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public PermissionBackListener(RequiredPermissionsRequestingActivity activity) {
        // This constructor always builds kind 0, the permission pages.
        this(0, activity);
    }

    public PermissionBackListener(int kind, Object target) {
        // Passing true means the callback is enabled as soon as it is registered.
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (this.kind) {
            case 0:
                ((RequiredPermissionsRequestingActivity) this.target).handleBackPressed();
                return;
            // Any kind other than 0 treats target as a Fragment, so a wrong target fails this
            // cast.
            default: {
                Fragment fragment = (Fragment) this.target;
                // A fragment whose host takes no back request lets the press go on to the next
                // callback (or the activity) as if this one were not there.
                if (!fragment.onBackPressed() && fragment.getActivity() != null) {
                    // Disabling first keeps the dispatcher from handing the press back to this
                    // callback, which would recurse.
                    setEnabled(false);
                    fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    // Re-enabling makes the next back press reach this callback again.
                    setEnabled(true);
                }
                return;
            }
        }
    }
}
