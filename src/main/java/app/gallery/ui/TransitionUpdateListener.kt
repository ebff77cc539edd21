/*
 * Each animation frame maps the animated value onto the thumbnail's scale and horizontal shift and
 * onto the alpha of the overlay and info views.
 */
package app.gallery.ui

import android.animation.ValueAnimator

class TransitionUpdateListener(
    val owner: FilmstripPhotoBookItemViewHolder,
    val translationX: Float,
    val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            // scale and move thumbnail, set alpha of overlay and info by the animated value
            0 -> {
                // The animator must produce Float values, for example from ValueAnimator.ofFloat;
                // any other type fails this cast.
                val value = animation.animatedValue as Float
                // This is linear from collapsedScale at value 0 to 1 at value 1. For example,
                // collapsedScale 0.8 and value 0.5 give 0.8 - (-0.2 × 0.5) = 0.9.
                val scale = owner.collapsedScale - (owner.collapsedScale - 1f) * value
                // Views that are null are skipped, so frames still run after the views are gone.
                owner.thumbnailView?.let {
                    it.scaleX = scale
                    it.scaleY = scale
                    // The shift runs from 0 to the full translationX as value goes from 0 to 1.
                    it.translationX = translationX * value
                }
                owner.overlayLayout?.alpha = value
                owner.infoView?.alpha = value
            }

            // same as the branch above
            else -> {
                val value = animation.animatedValue as Float
                val scale = owner.collapsedScale - (owner.collapsedScale - 1f) * value
                owner.thumbnailView?.let {
                    it.scaleX = scale
                    it.scaleY = scale
                    it.translationX = translationX * value
                }
                owner.overlayLayout?.alpha = value
                owner.infoView?.alpha = value
            }
        }
    }
}
