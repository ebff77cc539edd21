/*
 * Progress dialog for updating media: its message formats the completed and total counts, and its
 * title is set in onAttach, before the dialog is built.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.R;

public final class MediaUpdatingProgressDialogFragment extends MediaOperationProgressDialogFragment {
    @Override
    public final String getMessage() {
        String message = this.getString(R.string.media_updating_progress_message,
                this.completedCount, this.totalCount);
        return message;
    }

    @Override
    public final void onAttach(androidx.fragment.app.FragmentActivity context) {
        super.onAttach(context);
        this.setTitleId(R.string.media_updating_progress_title);
    }
}
