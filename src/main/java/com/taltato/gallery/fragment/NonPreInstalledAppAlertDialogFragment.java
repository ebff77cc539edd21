/*
 * Builds a plain alert with a fixed title and message and a single OK button, whose clicks go to a
 * DialogButtonClickListener in mode 0; the base class sets up the builder first.
 */
package com.taltato.gallery.fragment;

public final class NonPreInstalledAppAlertDialogFragment extends AlertDialogFragment {
    @Override // com.taltato.gallery.fragment.AlertDialogFragment
    public final void onBuildDialog(alert.DialogBuilder builder) {
        super.onBuildDialog(builder);
        alert.DialogParams alert = (alert.DialogParams) builder.params;
        alert.message = alert.context.getText(2131886489);
        DialogButtonClickListener listener = new DialogButtonClickListener(this, 0);
        alert.positiveButtonText = alert.context.getText(android.R.string.ok);
        alert.positiveButtonListener = listener;
        alert.title = alert.context.getText(2131887089);
    }
}
