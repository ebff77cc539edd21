/*
 * Applies each ValueAnimator frame to one target; _class selects the type handler is cast to and
 * how the animated value is used. Most kinds read a Float fraction, then interpolate or assign a
 * property and invalidate the target. Kind 2 reads an Int alpha, while kinds 1 and 6 ignore the
 * animated value and read state from the target itself. Each kind must be paired with an animator
 * whose value type matches its cast, or the cast throws.
 */
package app.media

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.os.Trace
import app.gallery.ui.BlurredBackdropView
import app.gallery.ui.DragController
import app.gallery.ui.FilmstripMediaInfoItemViewHolder
import app.util.MathUtil
import com.taltato.gallery.view.MediaView
import com.taltato.gallery.view.ToolbarContainer
import app.anim.CubicEasing
import app.media.FadeTarget
import app.media.ViewFadeTarget
import kotlin.math.max
import kotlin.math.min

// Dispatches onAnimationUpdate to the update of the target selected by the kind id (_class).
class AnimatorUpdateDispatcher(val _class: Int, val handler: Any?) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (_class) {
            0 -> {
                // Linear blend from collapsedHeight to activeHeight: collapsed 40, active 100 and
                // fraction 0.5 give 40 + 60 × 0.5 = 70.
                val fraction = animation.animatedValue as Float
                val target = handler as SelectionBarDrawable
                val fromValue = target.collapsedHeight.toFloat()
                target.currentHeight = (target.activeHeight - fromValue) * fraction + fromValue
                target.invalidateSelf()
            }
            1 -> {
                val holder = handler as FilmstripMediaInfoItemViewHolder
                // Alpha comes from the holder's own progressFraction, clamped to [0, 1] so
                // overshoot cannot leave the valid range: 1.3 becomes 1.0 and −0.2 becomes 0.0.
                val length = holder.detailsContainer.childCount
                var i = 0
                while (i < length) {
                    holder.detailsContainer.getChildAt(i).alpha =
                        max(0.0f, min(1.0f, holder.progressFraction))
                    i++
                }
                // Position and scale are refreshed after the alpha pass on every frame.
                holder.resetDetailsPosition(0)
                holder.updateDetailsScale()
            }
            // The animator must produce Int values within the Drawable alpha range of 0 to 255.
            2 -> {
                (handler as Drawable).alpha = animation.animatedValue as Int
            }
            3 -> {
                val interpolator = MediaView.DISPLAY_INTERPOLATOR
                val fraction = animation.animatedValue as Float
                val view = handler as MediaView
                val bounds = view.mediaDisplayBounds
                Trace.beginSection("MV animate")
                try {
                    val startBounds = view.animationStartBounds
                    val left = startBounds.left
                    val top = startBounds.top
                    val right = startBounds.right
                    val bottom = startBounds.bottom
                    val endBounds = view.animationEndBounds
                    val endLeft = endBounds.left
                    val endTop = endBounds.top
                    val endRight = endBounds.right
                    val endBottom = endBounds.bottom
                    // Each edge moves by its own rounded share of its distance, so left 0 heading
                    // to 100 at fraction 0.25 gives 25. The view's display-bounds rect is updated
                    // in place on each frame.
                    bounds.set(
                        left + MathUtil.round((endLeft - left) * fraction),
                        top + MathUtil.round((endTop - top) * fraction),
                        right + MathUtil.round((endRight - right) * fraction),
                        bottom + MathUtil.round((endBottom - bottom) * fraction)
                    )

                    view.applyMediaDisplayBounds(bounds)
                } finally {
                    Trace.endSection()
                }
            }
            4 -> {
                val fraction = animation.animatedValue as Float
                val controller = handler as DragController
                val startValue = controller.innerRadius
                val endValue = controller.maxRadius
                // The radius runs from innerRadius toward maxRadius through CubicEasing, with
                // maxRadius also passed as the last argument.
                val current = CubicEasing.interpolate(startValue, endValue, fraction, endValue)
                controller.currentRadius = current
                controller.invalidate()
            }
            5 -> {
                val zoom = animation.animatedValue as Float
                val backdropView = handler as BlurredBackdropView
                backdropView.zoom = zoom
                backdropView.invalidate()
            }
            6 -> {
                val zero = ToolbarContainer.ZERO
                val container = handler as ToolbarContainer
                val collapseCallback = container.collapseCallback
                // At most one callback runs per frame, and a collapse callback takes precedence
                // over an expand callback. With neither set, the frame does nothing.
                if (collapseCallback != null) {
                    collapseCallback.invoke(container)
                } else {
                    val expandCallback = container.expandCallback
                    if (expandCallback != null) {
                        expandCallback.invoke(container)
                    }
                }
            }
            else -> {
                // The raw fraction becomes the view's alpha, so the animator should stay within 0
                // to 1.
                val target: FadeTarget = handler as ViewFadeTarget
                val fraction = animation.animatedValue as Float
                target.view.alpha = fraction
            }
        }
    }
}
