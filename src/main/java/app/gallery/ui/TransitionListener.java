/*
 * Sets a filmstrip item holder's thumbnail, overlay and info views to fixed poses when an expand
 * or collapse animation starts and when it ends. There are two poses. In the collapsed pose the
 * thumbnail is at collapsedScale with no offset. In the expanded pose it is at full scale, shifted
 * by translationX, with the overlays opaque. On start each kind places the views in its starting
 * pose, and on end it snaps them to the opposite pose. Every view is null-checked, so unbound
 * views are skipped one at a time.
 */
package app.gallery.ui;

import android.animation.Animator;
import android.view.View;

import app.protobuf.Preconditions;

// Kind 0 expands the thumbnail and fades the overlays in; other kinds collapse it and hide them.
public final class TransitionListener implements Animator.AnimatorListener {
  public final int kind;
  public final FilmstripPhotoBookItemViewHolder target;
  /**
   * Used only in the expanded pose as the thumbnail's horizontal offset; the collapsed pose always
   * uses 0.
   */
  public final float translationX;

  public TransitionListener(FilmstripPhotoBookItemViewHolder target, float translationX,
      int kind) {
    this.kind = kind;
    this.target = target;
    this.translationX = translationX;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    Preconditions.checkNotNullParameter(animation, "animation");
    FilmstripPhotoBookItemViewHolder target = this.target;
    // Kind 0 starts from the collapsed pose. The overlay and info views are set VISIBLE at alpha
    // 0, so they take part in layout but are not yet seen.
    if (this.kind == 0) {
      View view = target.thumbnailView;
      if (view != null) {
        view.setScaleX(target.collapsedScale);
      }

      view = target.thumbnailView;
      if (view != null) {
        view.setScaleY(target.collapsedScale);
      }

      view = target.thumbnailView;
      if (view != null) {
        view.setTranslationX(0.0F);
      }

      view = target.overlayLayout;
      if (view != null) {
        view.setAlpha(0.0F);
      }

      view = target.overlayLayout;
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }

      view = target.infoView;
      if (view != null) {
        view.setAlpha(0.0F);
      }

      view = target.infoView;
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
    } else {
      // Other kinds start from the expanded pose: scale 1, offset translationX, overlays at alpha
      // 1.
      View view = target.thumbnailView;
      if (view != null) {
        view.setScaleX(1.0F);
      }

      view = target.thumbnailView;
      if (view != null) {
        view.setScaleY(1.0F);
      }

      view = target.thumbnailView;
      float translation = this.translationX;
      if (view != null) {
        view.setTranslationX(translation);
      }

      view = target.overlayLayout;
      if (view != null) {
        view.setAlpha(1.0F);
      }

      view = target.overlayLayout;
      if (view != null) {
        // A previous collapse leaves these views GONE, so each start sets them VISIBLE again.
        view.setVisibility(View.VISIBLE);
      }

      view = target.infoView;
      if (view != null) {
        view.setAlpha(1.0F);
      }

      view = target.infoView;
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    Preconditions.checkNotNullParameter(animation, "animation");
    FilmstripPhotoBookItemViewHolder target = this.target;
    // Kind 0 ends in the same expanded pose that the other kind starts from, so an expand followed
    // by a collapse begins with no jump.
    if (this.kind == 0) {
      View view = target.thumbnailView;
      if (view != null) {
        view.setScaleX(1.0F);
      }

      view = target.thumbnailView;
      if (view != null) {
        view.setScaleY(1.0F);
      }

      view = target.thumbnailView;
      float translation = this.translationX;
      if (view != null) {
        view.setTranslationX(translation);
      }

      view = target.overlayLayout;
      if (view != null) {
        view.setAlpha(1.0F);
      }

      view = target.overlayLayout;
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }

      view = target.infoView;
      if (view != null) {
        view.setAlpha(1.0F);
      }

      view = target.infoView;
      if (view != null) {
        view.setVisibility(View.VISIBLE);
      }
    } else {
      // Collapse ends at collapsedScale with no offset and hides both overlays with GONE; their
      // alpha is left unchanged.
      View view = target.thumbnailView;
      if (view != null) {
        view.setScaleX(target.collapsedScale);
      }

      view = target.thumbnailView;
      if (view != null) {
        view.setScaleY(target.collapsedScale);
      }

      view = target.thumbnailView;
      if (view != null) {
        view.setTranslationX(0.0F);
      }

      view = target.overlayLayout;
      if (view != null) {
        view.setVisibility(View.GONE);
      }

      view = target.infoView;
      if (view != null) {
        view.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Cancel only checks for null and changes no views, so the views keep whatever values they held
   * when the animation was cancelled.
   */
  @Override
  public final void onAnimationCancel(Animator animation) {
    Preconditions.checkNotNullParameter(animation, "animation");
  }

  @Override
  public final void onAnimationRepeat(Animator animation) {
    Preconditions.checkNotNullParameter(animation, "animation");
  }
}
