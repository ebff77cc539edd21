/*
 * Runnable that copies a progress dialog fragment's stored state into its dialog. Kind 0 reapplies
 * the stored message, and any other kind pushes totalCount as the maximum and completedCount as
 * the current progress. Both branches do nothing while getDialog returns null, so a run before the
 * dialog exists or after it is gone is skipped.
 */
package com.taltato.gallery.fragment;

public final class MediaOperationProgressRunnable implements Runnable {

    public final int kind;
    public final MediaOperationProgressDialogFragment fragment;

    public MediaOperationProgressRunnable(MediaOperationProgressDialogFragment mediaOperationProgressDialogFragment, int i) {
        this.kind = i;
        this.fragment = mediaOperationProgressDialogFragment;
    }

    @Override
    public final void run() {
        MediaOperationProgressDialogFragment mediaOperationProgressDialogFragment = this.fragment;
        switch (this.kind) {
            case 0:
                {
                    if (mediaOperationProgressDialogFragment.getDialog() != null) {
                        // Passing the fragment's own message back in refreshes the dialog text
                        // from the stored value.
                        mediaOperationProgressDialogFragment.setMessage(mediaOperationProgressDialogFragment.getMessage());
                    }
                    return;
                }
            default:
                {
                    if (mediaOperationProgressDialogFragment.getDialog() != null) {
                        // The counts are read when run executes, not when the runnable was
                        // created, so the dialog shows the latest values.
                        mediaOperationProgressDialogFragment.setMaxProgress(mediaOperationProgressDialogFragment.totalCount);
                        mediaOperationProgressDialogFragment.setProgress(mediaOperationProgressDialogFragment.completedCount);
                    }
                    return;
                }
        }
    }
}
