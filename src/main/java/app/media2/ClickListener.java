/*
 * Dispatches a view click to one of three actions picked by kind, casting owner and payload to
 * what that action needs. Kind 0 opens a media item in the viewer activity. Kind 1 passes a
 * footer-bar tap to that bar's menu-item listener. Any other kind runs a nested listener and then
 * dismisses a snackbar.
 */
package app.media2;

import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import app.gallery.ui.SimpleMenuItem;
import com.taltato.gallery.activity.MediaViewerActivity;
import com.taltato.gallery.fragment.FilmstripTouchController;
import com.taltato.gallery.view.FooterBar;

public final class ClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; owner and payload must have the types that branch casts to, or
     * the click throws ClassCastException.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FilmstripTouchController filmstripTouchController = (FilmstripTouchController) this.owner;
                MediaInfo2 mediaInfo2 = (MediaInfo2) this.payload;
                Intent intent = new Intent();
                final Fragment fragment = filmstripTouchController.fragment;
                // The intent names the viewer activity directly; requireContext throws if the
                // fragment is not attached.
                intent.setComponent(new ComponentName(fragment.requireContext(), MediaViewerActivity.class));
                intent.setDataAndType(mediaInfo2.getUri(), mediaInfo2.getMimeType());
                fragment.startActivity(intent);
                return;
            case 1:
                int i = FooterBar.DEFAULT_INDEX;
                FooterBar footerBar = (FooterBar) this.owner;
                // A disabled bar ignores the tap, and so does a bar with no listener set.
                if (!footerBar.isEnabled()) {
                    return;
                }
                MenuItem.OnMenuItemClickListener onMenuItemClickListener = footerBar.menuItemClickListener;
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick((SimpleMenuItem) this.payload);
                    return;
                }
                return;
            default:
                // Runs the wrapped listener first, then dismisses the bar it acted for.
                Snackbar bar = (Snackbar) this.owner;
                ((ClickListener) this.payload).onClick(view);
                bar.dismiss();
                return;
        }
    }
}
