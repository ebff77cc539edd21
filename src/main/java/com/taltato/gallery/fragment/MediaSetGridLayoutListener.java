/*
 * Reapplies the media set grid fragment's content padding after a layout pass in which the watched
 * edge of the view moved. Mode 0 watches the bottom edge and any other mode watches the top edge.
 */
package com.taltato.gallery.fragment;

import android.view.View;

public final class MediaSetGridLayoutListener implements View.OnLayoutChangeListener {
    public final MediaSetGridFragment fragment;
    /**
     * Changes to the left, the right or the unwatched edge never trigger padding, so a purely
     * horizontal resize is ignored.
     */
    public final int mode;

    public MediaSetGridLayoutListener(MediaSetGridFragment mediaSetGridFragment, int mode) {
        this.mode = mode;
        this.fragment = mediaSetGridFragment;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MediaSetGridFragment mediaSetGridFragment = this.fragment;
        switch (this.mode) {
            case 0:
                // Reapply padding when the bottom edge moves
                if (bottom != oldBottom) {
                    mediaSetGridFragment.applyContentPadding(null);
                }
                return;
            default:
                // Reapply padding when the top edge moves
                if (top != oldTop) {
                    mediaSetGridFragment.applyContentPadding(null);
                }
                return;
        }
    }
}
