/*
 * Reacts to layout changes of a view in one of three ways, chosen by the action code given at
 * construction; the two argument fields are read differently by each branch. For actions 0 and 1,
 * if the bounds changed and the grid fragment's view mode is still the mode captured in firstArg,
 * the fragment's scheduled layout update is posted at once. For any other action, a horizontal
 * change re-pads a filmstrip RecyclerView so the current thumbnail stays centred, then re-aligns
 * the current item. On the first layout that re-alignment is posted to the fragment's main handler
 * instead of run directly.
 */
package com.taltato.gallery.fragment;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.filter.ViewMode2;
import app.event.AppPrefs;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;

public final class FragmentLayoutListener implements View.OnLayoutChangeListener {

    /**
     * Actions 0 and 1 cast firstArg to ViewMode2 and secondArg to MediaGridFragment; every other
     * value casts firstArg to CommonFilmstripFragment and secondArg to RecyclerView, so mismatched
     * arguments fail with ClassCastException on the first layout change.
     */
    public final int action;

    public final Object firstArg;

    public final Object secondArg;

    public FragmentLayoutListener(int action, Object firstArg, Object secondArg) {
        this.action = action;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.action) {
            case 0:
                AppPrefs appPrefs = MediaGridFragment.mediaListKey;
                // Action 0 looks only at the vertical edges, so a width-only change does not
                // trigger a grid update.
                if (top != oldTop || bottom != oldBottom) {
                    PropertyKey propertyKey = MediaGridFragment.viewModeKey;
                    MediaGridFragment mediaGridFragment = (MediaGridFragment) this.secondArg;
                    // The mode check is by reference: a listener created for an earlier view mode
                    // does nothing once the fragment has switched modes.
                    if ((ViewMode2) this.firstArg == mediaGridFragment.getPropertyValue(propertyKey)) {
                        ScheduledRunnable.tryPostNow(mediaGridFragment.scheduledLayoutUpdate);
                        break;
                    }
                }
                break;
            case 1:
                AppPrefs appPrefs2 = MediaGridFragment.mediaListKey;
                // Action 1 reacts to a change on any of the four edges.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    PropertyKey propertyKey2 = MediaGridFragment.viewModeKey;
                    MediaGridFragment mediaGridFragment2 = (MediaGridFragment) this.secondArg;
                    if ((ViewMode2) this.firstArg == mediaGridFragment2.getPropertyValue(propertyKey2)) {
                        ScheduledRunnable.tryPostNow(mediaGridFragment2.scheduledLayoutUpdate);
                        break;
                    }
                }
                break;
            default:
                DecelerateInterpolator decelerateInterpolator = CommonFilmstripFragment.smoothScrollInterpolator;
                if (left != oldLeft || right != oldRight) {
                    // Half the new width in pixels, computed with a right shift.
                    int halfWidth = (right - left) >> 1;
                    CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) this.firstArg;
                    Resources resources = commonFilmstripFragment.getResources();
                    // Side padding that keeps the current thumbnail centred
                    int padding = halfWidth - ((resources.getDimensionPixelSize(2131165459) >> 1)
                            + resources.getDimensionPixelSize(2131165454));
                    // Example: a new width of 1080 gives halfWidth 540; if the two dimensions
                    // resolve to 100 px and 20 px, padding is 540 - (50 + 20) = 470 on each side.
                    RecyclerView recyclerView = (RecyclerView) this.secondArg;
                    recyclerView.setPadding(padding, 0, padding, 0);
                    // Shifts the content by the padding amount in the negative direction right
                    // after the padding changes.
                    recyclerView.scrollBy(-padding, 0);
                    // An old width of zero means this is the view's first layout, so the
                    // re-alignment is deferred to the main handler as action 3; later width
                    // changes re-align immediately without animation.
                    if (oldRight != oldLeft) {
                        commonFilmstripFragment.adjustThumbnailBarCurrentItem(false);
                        break;
                    } else {
                        commonFilmstripFragment.mainHandler.post(new FilmstripActionRunnable(commonFilmstripFragment, 3));
                        break;
                    }
                }
                break;
        }
    }
}
