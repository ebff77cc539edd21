/*
 * Binds one scene-group stack item of the explore screen: its title, its count and up to three
 * thumbnails laid out in one of three arrangements chosen by how many items the group has. Each
 * bind first resets all three thumbnail views, then places and styles the visible ones and starts
 * a thumbnail decode for each slot. A FaceTaskAction carries the slot index, so each decoded
 * result belongs to one view. The four slot backgrounds are lazy and are made once per holder.
 * Thumbnails come from the fragment's view-model cache when there is one. onElementChanged keeps
 * the current images only while the scene group stays the same.
 */
package app.gallery.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.carousel.CarouselLayoutChangeListener
import app.entry.callbacks.ClickDispatcher
import app.gallery.filter.FaceTaskAction
import app.lazy.LazyPreferences
import app.media2.MediaInfoHelper
import app.media2.MediaInfo2
import app.media2.SceneGroupKey
import app.media2.ThumbnailFactory
import app.media2.ThumbnailSize
import com.taltato.gallery.R
import com.taltato.gallery.fragment.ExploreFragment
import com.taltato.gallery.lifecycle.ExploreViewModel
import com.taltato.gallery.view.ThumbnailView
import java.util.Locale

/**
 * Inflates the stacked item into parent without attaching it. The height argument becomes the
 * item's fixed height, but only when the inflated view already has layout params.
 */
class DrawableHolder(
    val fragment: ExploreFragment,
    parent: ViewGroup,
    height: Int
) : ThumbnailViewHolder(
    LayoutInflater.from(fragment.requireContext())
        .inflate(R.layout.stacked_item_layout, parent, false)
) {
    val countView: TextView
    val titleView: TextView

    /**
     * Backgrounds for the four slot roles. Each one is made on its first get() by a
     * DrawableSupplier holding that role's constant, and then kept for later binds of this holder.
     */
    val firstBackground = LazyPreferences(DrawableSupplier(this, DRAWABLE_FIRST))
    val singleBackground = LazyPreferences(DrawableSupplier(this, DRAWABLE_SINGLE))
    val startBackground = LazyPreferences(DrawableSupplier(this, DRAWABLE_START))
    val endBackground = LazyPreferences(DrawableSupplier(this, DRAWABLE_END))
    val thumbnailContainer: View
    val thumbnailElevation: Float
    val thumbnailGap: Int
    @JvmField
    val thumbnailViews: Array<ThumbnailView>
    /** The stack's thumbnail views, under the name the face thumbnail callback reads. */
    val slots: Array<ThumbnailView>
        get() = thumbnailViews
    val thumbnailWidth: Int
    val stackedThumbnailWidth: Int

    companion object {
        private const val DRAWABLE_END = 3
        private const val DRAWABLE_FIRST = 0
        private const val DRAWABLE_SINGLE = 1
        private const val DRAWABLE_START = 2
    }

    init {
        val view = this.itemView
        this.countView = view.requireViewById(R.id.stack_item_count)
        this.titleView = view.requireViewById(R.id.stack_item_title)
        // Layout changes of the thumbnail container go to CarouselLayoutChangeListener kind 1 with
        // this holder.
        val thumbnailContainer =
            view.requireViewById<View>(R.id.stack_item_thumbnail_container)
        thumbnailContainer.addOnLayoutChangeListener(
            CarouselLayoutChangeListener(1, this)
        )
        this.thumbnailContainer = thumbnailContainer
        this.thumbnailElevation =
            this.getDimensionPixelSize2(R.dimen.thumbnail_cell_elevation).toFloat()
        this.thumbnailGap = this.getDimensionPixelSize2(R.dimen.thumbnail_cell_vertical_gap)
        this.thumbnailViews =
            arrayOf(
                view.requireViewById<ThumbnailView>(R.id.stack_item_first_view),
                view.requireViewById<ThumbnailView>(R.id.stack_item_start_view),
                view.requireViewById<ThumbnailView>(R.id.stack_item_end_view)
            )
        this.thumbnailWidth = this.getDimensionPixelSize2(R.dimen.thumbnail_photo_width)
        this.stackedThumbnailWidth = this.getDimensionPixelSize2(R.dimen.thumbnail_stacked_cell_width)
        // Clears any click listener on the whole item. Only the next view, when the layout has
        // one, dispatches clicks, through ClickDispatcher kind 3.
        view.setOnClickListener(null)
        val layoutParams = view.getLayoutParams()
        if (layoutParams != null) {
            layoutParams.height = height
        }
        view.findViewById<View>(R.id.stack_item_next_view)?.setOnClickListener(ClickDispatcher(3, this))
    }

    /**
     * The size argument is ignored, so every size comes from the same factory.
     */
    override fun sourceForSize(size: ThumbnailSize): ThumbnailFactory {
        // Falls back to the shared default factory when the fragment has no view model.
        val viewModel = this.fragment.viewModel as ExploreViewModel?
        return viewModel?.thumbnailCache ?: MediaInfoHelper.defaultThumbnailFactory
    }

    override fun bindElement(value: Any?) {
        val stackItem = value as SceneGroupKey
        this.titleView.setText(stackItem.title)
        this.countView.setText(java.lang.String.format(Locale.US, "%d", stackItem.count))

        val count = stackItem.items.size
        val layoutDirection = this.itemView.getLayoutDirection()
        val isLtr = layoutDirection == 0
        // Holders are reused, so each bind first strips every view of its alignment rules,
        // background and elevation and hides it. Only the branch below then decides what shows.
        this.thumbnailViews.forEach { view ->
            val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END)
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
            view.background = null
            view.elevation = 0f
            view.visibility = View.INVISIBLE
        }
        // The start and end roles swap in a right-to-left layout, so the start background always
        // lands on the view aligned to the parent's start side.
        val background = if (isLtr) this.startBackground else this.endBackground
        val background2 = if (isLtr) this.endBackground else this.startBackground
        // Three or more items: the first view is centred at full width and raised by the
        // elevation, and the other two sit under it, shifted down by the gap, at the narrower
        // stacked width at each side.
        if (count >= 3) {
            val firstView = this.thumbnailViews[0]
            val firstViewLayoutParams = firstView.layoutParams as RelativeLayout.LayoutParams
            firstViewLayoutParams.width = this.thumbnailWidth
            firstViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            firstView.background = this.firstBackground.get() as Drawable?
            firstView.elevation = this.thumbnailElevation
            firstView.visibility = View.VISIBLE
            val startView = this.thumbnailViews[1]
            val startViewLayoutParams = startView.layoutParams as RelativeLayout.LayoutParams
            startViewLayoutParams.topMargin = this.thumbnailGap
            startViewLayoutParams.width = this.stackedThumbnailWidth
            startViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            startView.background = background.get() as Drawable?
            startView.visibility = View.VISIBLE
            val endView = this.thumbnailViews[2]
            val endViewLayoutParams = endView.layoutParams as RelativeLayout.LayoutParams
            endViewLayoutParams.topMargin = this.thumbnailGap
            endViewLayoutParams.width = this.stackedThumbnailWidth
            endViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            endView.background = background2.get() as Drawable?
            endView.visibility = View.VISIBLE
        } else if (count == 2) {
            // Two equal columns fill the container minus three gaps. For example, a 1000 px
            // container with an 8 px gap gives (1000 - 24) >> 1 = 488 px each. Before the
            // container is laid out its width is 0, so the result is clamped to 0.
            val columnWidth =
                Math.max(
                    0,
                    (this.thumbnailContainer.width -
                        (this.getDimensionPixelSize2(R.dimen.thumbnail_gap_size) * 3)) shr
                        1
                )
            val firstView = this.thumbnailViews[0]
            val firstViewLayoutParams = firstView.layoutParams as RelativeLayout.LayoutParams
            firstViewLayoutParams.width = columnWidth
            firstViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
            firstView.background = if (isLtr) this.startBackground.get() as Drawable? else this.endBackground.get() as Drawable?
            firstView.visibility = View.VISIBLE
            val startView = this.thumbnailViews[1]
            val startViewLayoutParams = startView.layoutParams as RelativeLayout.LayoutParams
            startViewLayoutParams.topMargin = 0
            startViewLayoutParams.width = columnWidth
            startViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            startView.background = if (isLtr) this.endBackground.get() as Drawable? else this.startBackground.get() as Drawable?
            startView.visibility = View.VISIBLE
        } else {
            // One item, or none: only the first view shows, with the single background. With zero
            // items it stays without a thumbnail, because the loop below decodes nothing.
            val singleView = this.thumbnailViews[0]
            (singleView.layoutParams as RelativeLayout.LayoutParams).width = -1
            singleView.background = this.singleBackground.get() as Drawable?
            singleView.visibility = View.VISIBLE
        }
        this.thumbnailContainer.requestLayout()
        var index = 0
        // Decodes at most as many items as there are views (three). The index given to
        // FaceTaskAction ties each decode to its slot.
        for (mediaInfo in stackItem.items) {
            if (index >= this.thumbnailViews.size) {
                break
            }
            ThumbnailViewHolder.decodeThumbnail(
                this,
                mediaInfo as MediaInfo2,
                ThumbnailSize.GRID_CELL_OUTER,
                0L,
                FaceTaskAction(this, index, stackItem) as (Any?) -> Any?,
                12
            )
            index++
        }
    }

    /**
     * Old thumbnails are cleared only when the scene group changes, or when there was no previous
     * element. A rebind of the same group keeps its images while the new decodes run. Pending work
     * is cancelled in both cases.
     */
    override fun onElementChanged(newElement: Any, oldElement: Any?) {
        val stackItem = newElement as SceneGroupKey
        val previousStackItem = oldElement as SceneGroupKey?
        if (previousStackItem?.sceneGroup != stackItem.sceneGroup) {
            this.thumbnailViews.forEach { it.setThumbnail(null) }
        }
        this.cancelPending()
    }
}
