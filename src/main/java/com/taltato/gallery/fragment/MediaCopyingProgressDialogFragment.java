/*
 * Supplies the text of a progress dialog: a message formatted from the inherited completedCount
 * and totalCount, plus a title resource id that is set once the fragment is attached.
 */
package com.taltato.gallery.fragment;

import app.protobuf.Preconditions;

public final class MediaCopyingProgressDialogFragment extends MediaOperationProgressDialogFragment {
    @Override
    public final String getMessage() {
        String string = getString(2131886334, this.completedCount, this.totalCount);
        Preconditions.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    @Override
    public final void onAttach(androidx.fragment.app.FragmentActivity context) {
        Preconditions.checkNotNullParameter(context, "context");
        super.onAttach(context);
        setTitleId(2131886335);
    }
}
