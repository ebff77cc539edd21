package com.taltato.gallery.fragment;

/**
 * Alert for a non pre-installed app. Its single OK button is handled by the dialog button listener
 * in mode 0.
 */
public final class NonPreInstalledAppAlertDialogFragment extends AlertDialogFragment {
    @Override // com.taltato.gallery.fragment.AlertDialogFragment
    public final void onBuildDialog(X2.b_2 builder) {
        super.onBuildDialog(builder);
        f.d alert = (f.d) builder.A;
        alert.f = alert.a.getText(2131886489);
        DialogButtonClickListener listener = new DialogButtonClickListener(this, 0);
        alert.g = alert.a.getText(android.R.string.ok);
        alert.h = listener;
        alert.d = alert.a.getText(2131887089);
    }
}
