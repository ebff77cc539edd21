package com.taltato.gallery.fragment

import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.collection.TaskUtils.galleryTag as buildLogTag
import app.gallery.ui.ViewUtilsKt
import com.taltato.gallery.lifecycle.FilmstripViewModel
import kotlin.math.roundToInt

/**
 * Callback listener to process thumbnail bar scroll.
 * @param position Item position.
 * @param view Item view to move to the target offset.
 * @param fromOffset Center offset of [view] before animation.
 * @param toOffset Center offset of [view] after animation.
 */
class ThumbnailBarScrollListener(
	val fragment: CommonFilmstripFragment<*>,
	val fromOffset: Int,
	val toOffset: Int,
	val view: View,
    val recyclerView: RecyclerView,
	val position: Int
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Moves the thumbnail bar so that view's center follows a straight line from fromOffset to
     * toOffset. Example: from 100 to 300 at progress 0.25 gives a target of 150.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val thumbnailBar = recyclerView
        // Updates from an animator that has since been replaced are ignored.
        if (fragment.thumbnailScrollAnimator == animation) {
            // Get progress.
            val progress = animation.animatedValue as Float

            // Calculate target center offset of view.
            val targetCenterOffset = fromOffset + progress * (toOffset - fromOffset)

            // Calculate horizontal scroll delta.
            val dx = (ViewUtilsKt.centerX(view).roundToInt() - targetCenterOffset).roundToInt()

            // Scroll thumbnail bar.
            try {
                // The scroll amount is the current center minus the target. Example: a center of
                // 180 with a target of 150 scrolls by 30.
                thumbnailBar.scrollBy(dx, 0)
                fragment.scrollThumbnailBarToCenter()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    buildLogTag(fragment.logTag),
                    "adjustThumbnailBarCurrentItem, " +
                        "error occurred while scrolling thumbnail bar" +
                        ", position: $position" +
                        ", progress: $progress" +
						", dx: $dx" +
                        ", media count: ${fragment.getFilmstripViewModel()?.getProperty(FilmstripViewModel.mediaCount)}" +
                        ", adapter item count: ${thumbnailBar.adapter?.itemCount}"
				)
                // The error is rethrown after logging the state, so the failure is not hidden.
                throw RuntimeException("Error occurred while scrolling thumbnail bar.", e)
            }
        }
    }
}
