/*
 * Keeps a filmstrip page's details panel sized and placed when a watched view changes bounds, with
 * kind choosing how it reacts. For kind 0 the page itself was resized. The holder's filmstrip
 * ratio is recomputed, and the details container is resized for landscape or portrait, measured
 * and laid out again. Its transform and scale are then reapplied and follow-up actions are queued
 * on the main handler. For any other kind the container is re-measured at the current content
 * width and moved to the offset of the closed or opened state read from the holder. Both paths
 * skip calls whose four edges equal the old ones.
 */
package app.gallery.ui

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import app.collection.LogConfig
import app.collection.TaskUtils
import app.protobuf.Preconditions
import app.util.MathUtil

class HolderLayoutChangeListener(
    val holder: FilmstripMediaInfoItemViewHolder,
    val kind: Int
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (this.kind != 0) {
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                val isLandscape = this.holder.landscapeLayout
                val filmstripView = this.holder.itemView
                val detailsContainer = this.holder.detailsContainer
                // In landscape the details take a share of the page width, for example 1000 pixels
                // at a ratio of 0.4 gives 400; in portrait they span the whole width.
                val contentWidth = if (isLandscape) {
                    MathUtil.round(filmstripView.getWidth() * this.holder.filmstripRatio)
                } else {
                    filmstripView.getWidth()
                }
                // Int.MIN_VALUE is MeasureSpec.AT_MOST and 0 is UNSPECIFIED, so the width is
                // capped at contentWidth while the height may grow to fit the content; the
                // measured height then feeds the offsets below.
                detailsContainer.measure(
                    View.MeasureSpec.makeMeasureSpec(contentWidth, Int.MIN_VALUE),
                    View.MeasureSpec.makeMeasureSpec(0, 0)
                )
                // Ordinal of the details state: 0 and 1 are handled, any other means the details are being dragged.
                val state = this.holder.detailsState.ordinal
                val isLandscapeState = this.holder.landscapeLayout
                // Closed state: the container is first reset and then pushed to the closed offset,
                // along X in landscape or Y in portrait, computed from the new measured height.
                if (state == 0) {
                    FilmstripMediaInfoItemViewHolder.resetDetailsPosition(this.holder)
                    if (isLandscapeState) {
                        detailsContainer.translationX =
                            this.holder.getClosedOffset(detailsContainer.getMeasuredHeight()).toFloat()
                        if (LogConfig.debugEnabled) {
                            Log.println(
                                Log.VERBOSE,
                                TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                "onLayoutChange, initial translation of media details: ${detailsContainer.translationX}".toString()
                            )
                        }
                    } else {
                        detailsContainer.translationY =
                            this.holder.getClosedOffset(detailsContainer.getMeasuredHeight()).toFloat()
                        if (LogConfig.debugEnabled) {
                            Log.println(
                                Log.VERBOSE,
                                TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                                "onLayoutChange, initial translation of media details: ${detailsContainer.translationY}".toString()
                            )
                        }
                    }
                    FilmstripMediaInfoItemViewHolder.applyDetailsTransform(
                        this.holder,
                        contentWidth,
                        detailsContainer.getMeasuredHeight(),
                        1
                    )
                    this.holder.updateDetailsScale()
                } else if (state == 1) {
                    FilmstripMediaInfoItemViewHolder.resetDetailsPosition(this.holder)
                    // Opened state: only portrait gets a new Y offset; in landscape the container
                    // stays where resetDetailsPosition left it.
                    if (!isLandscapeState) {
                        detailsContainer.translationY =
                            this.holder.getOpenOffset(detailsContainer.getMeasuredHeight()).toFloat()
                    }
                    FilmstripMediaInfoItemViewHolder.applyDetailsTransform(
                        this.holder,
                        contentWidth,
                        detailsContainer.getMeasuredHeight(),
                        1
                    )
                    this.holder.updateDetailsScale()
                } else {
                    // While the details are being dragged no position is applied, and the change
                    // is only logged as an error.
                    Log.println(
                        Log.ERROR,
                        TaskUtils.galleryTag("FilmstripMediaInfoItemViewHolder"),
                        "onLayoutChange, layout updated when dragging media details"
                    )
                }
            }
        } else {
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                val width = right - left
                val height = bottom - top
                // The ratio is refreshed from the new size before anything below reads
                // holder.filmstripRatio, so every width in this branch uses the new value.
                this.holder.updateFilmstripRatio(width, height)
                val isLandscape = this.holder.landscapeLayout
                val detailsContainer = this.holder.detailsContainer
                if (isLandscape) {
                    val contentWidth = MathUtil.round(width * this.holder.filmstripRatio)
                    // In landscape the container's own layout width is set to its share of the
                    // page and its minimum height to the full page height.
                    val layoutParams = detailsContainer.getLayoutParams()
                    (layoutParams as FrameLayout.LayoutParams).width = contentWidth
                    detailsContainer.setMinimumHeight(height)
                    detailsContainer.measure(
                        View.MeasureSpec.makeMeasureSpec(contentWidth, Int.MIN_VALUE),
                        View.MeasureSpec.makeMeasureSpec(0, 0)
                    )
                } else {
                    // In portrait the full width is kept and only the minimum height is scaled by
                    // the ratio, for example 2000 pixels at 0.4 gives 800.
                    detailsContainer.setMinimumHeight(MathUtil.round(height * this.holder.filmstripRatio))
                    detailsContainer.measure(
                        View.MeasureSpec.makeMeasureSpec(width, Int.MIN_VALUE),
                        View.MeasureSpec.makeMeasureSpec(0, 0)
                    )
                }
                detailsContainer.requestLayout()
                // DeferredViewAction is queued on the main handler, so it runs only after this
                // layout callback has returned.
                Preconditions.mainHandler().post(DeferredViewAction(detailsContainer, 0))
                val contentWidth = if (isLandscape) {
                    MathUtil.round(width * this.holder.filmstripRatio)
                } else {
                    width
                }
                FilmstripMediaInfoItemViewHolder.applyDetailsTransform(
                    this.holder,
                    contentWidth,
                    detailsContainer.getMeasuredHeight(),
                    1
                )
                this.holder.updateDetailsScale()
                // ControlsHideAction runs 100 ms later in landscape and on the next turn of the
                // main loop in portrait.
                val delayMs = if (isLandscape) 100L else 0L
                Preconditions.mainHandler().postDelayed(
                    ControlsHideAction(this.holder, 1),
                    delayMs
                )
            }
        }
    }
}
