/*
 * Runs one of seven reactions to a view's layout change, chosen by kind, with target cast to the
 * type that reaction needs. Most kinds act only when the bounds really changed, then post a
 * runnable for a carousel layout manager or drag controller, re-lay out a filmstrip holder, replay
 * a selection animation, or invalidate a photo view. Kind 1 resizes two thumbnails to share the
 * view's width, and kind 3 shifts a duration view vertically. A kind that does not match its
 * target fails with a ClassCastException at the first layout change that reaches the cast.
 */
package app.carousel;

import app.protobuf.Preconditions;

import app.entry.callbacks.DispatchRunnable;

import app.gallery.ui.DragController;
import app.gallery.ui.DragUpdateRunnable;
import app.gallery.ui.DrawableHolder;
import app.gallery.ui.FilmstripPhotoBookItemViewHolder;
import app.gallery.ui.MediaGridViewHolder;
import app.gallery.ui.PhotoView;
import app.gallery.ui.ThumbnailLevel;

import app.media2.SceneGroupKey;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.taltato.gallery.view.ThumbnailView;

import java.util.List;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Selects the branch in onLayoutChange; 0 to 5 have their own cases and any other value takes
     * the drag-controller branch.
     */
    public final int kind;
    /**
     * Cast per kind: CarouselLayoutManager, DrawableHolder, FilmstripPhotoBookItemViewHolder,
     * MediaGridViewHolder, ThumbnailLevel, PhotoView, or DragController for any other kind.
     */
    public final Object target;

    public CarouselLayoutChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                              int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (kind) {
            case 0: {
                CarouselLayoutManager manager = (CarouselLayoutManager) target;
                {
                    // Layout passes also fire this callback when nothing moved, so identical
                    // bounds are skipped.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        // Posted rather than run inline, so the manager's work runs after the
                        // current layout pass has finished.
                        view.post(new DispatchRunnable(2, manager));
                    }
                }
            }
            break;
            case 1: {
                // Only the widths are recomputed, so a change in top or bottom alone is ignored.
                if (left == oldLeft && right == oldRight) {
                } else {
                    DrawableHolder holder = (DrawableHolder) target;
                    {
                        SceneGroupKey sceneGroupKey = (SceneGroupKey) holder.element;
                        List items = sceneGroupKey != null ? sceneGroupKey.items : null;
                        // Proceeds only with exactly two items; a null key, a null list or any
                        // other count leaves the thumbnails untouched.
                        if (!(items == null || items.size() != 2)) {
                            // split the remaining width between the two thumbnails
                            int n = Math.max(0, (right - left - holder.getDimensionPixelSize2(2131165353) * 3) >> 1);
                            // At least two entries are needed here, one for each item.
                            ThumbnailView[] thumbnails = holder.thumbnailViews;
                            {
                                View view2 = thumbnails[0];
                                ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
                                Preconditions.checkNotNull(layoutParams);
                                layoutParams.width = n;
                                // Changing LayoutParams alone does not remeasure the view, so
                                // requestLayout is needed for the new width to apply.
                                view2.requestLayout();
                                View view1 = thumbnails[1];
                                ViewGroup.LayoutParams layoutParams2 = view1.getLayoutParams();
                                Preconditions.checkNotNull(layoutParams2);
                                layoutParams2.width = n;
                                view1.requestLayout();
                            }
                        }
                    }
                }
            }
            break;
            case 2: {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    ((FilmstripPhotoBookItemViewHolder) target).updateThumbnailLayout();
                }
            }
            break;
            case 3: {
                // Only vertical changes alter the offset, so horizontal-only changes are ignored.
                if (top != oldTop || bottom != oldBottom) {
                    MediaGridViewHolder holder = (MediaGridViewHolder) target;
                    {
                        View container = holder.durationView;
                        if (container != null) {
                            // Shifts the view up by the layout's height plus expiryOffset; e.g.
                            // top 100, bottom 160 and offset 8 give a translation of -68.
                            container.setTranslationY((top - bottom) - holder.expiryOffset);
                        }
                    }
                }
            }
            break;
            case 4: {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    ThumbnailLevel level = (ThumbnailLevel) target;
                    // Passes whether selectedState equals Boolean.TRUE.
                    level.animateSelection(Preconditions.equal(level.selectedState, Boolean.TRUE));
                }
            }
            break;
            case 5: {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    ((PhotoView) target).invalidate();
                }
            }
            break;
            // Handles every kind other than 0 to 5.
            default: {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    DragController controller = (DragController) target;
                    controller.post(new DragUpdateRunnable(0, controller));
                }
            }
            break;
        }
    }
}
