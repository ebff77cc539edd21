package com.taltato.gallery.fragment

import android.animation.ValueAnimator
import app.gallery.ui.FilmstripMediaInfoItemViewHolder

/**
 * Alpha animation listener dispatched to [FilmstripMediaInfoItemViewHolder].
 * @param holder [FilmstripMediaInfoItemViewHolder] to update state.
 * @param startAlpha The starting alpha value of the animation.
 * @param startOffsetY The starting Y transitions offset value of the animation.
 * @param endAlpha The ending alpha value of the animation.
 */
class FilmstripAlphaAnimationListener(
    val fragment: CommonFilmstripFragment<*>,
	val holder: FilmstripMediaInfoItemViewHolder,
	val startAlpha: Float,
	val startOffsetY: Float,
	val endAlpha: Float
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * The background alpha goes from endAlpha up to 1. Media alpha goes from startAlpha up to 1,
     * and the offset goes from startOffsetY down to 0.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Get animation progress.
        val proportion = animation.animatedValue as Float

        // Update background view alpha.
        fragment.backgroundView?.also { bgView ->
            // Calculate and update background alpha.
            bgView.alpha = endAlpha + proportion * (1 - endAlpha)
            // The background alpha is published so other parts can see the current value.
            fragment.setPropertyValue(FilmstripFragment.backgroundAlpha, bgView.alpha)
        }

        holder.let { holder ->
            // Calculate new alpha.
            proportion.let { progress ->
                (1.0f - (1.0f - startAlpha) * (1.0f - progress))
            }
            // Update alpha.
            .let {
                // Example: startAlpha of 0.4 at progress 0.5 gives 1 - 0.6 × 0.5 = 0.7.
                holder.mediaView.alpha = it
            }

            // Calculate and update translation.
            proportion
                .let { progress ->
                    startOffsetY * (1.0f - progress)
                }
                .also {
                    // Example: startOffsetY of 200 at progress 0.5 gives 100.
                    holder.setMediaTranslationY(it)
                }
        }

    }
}
