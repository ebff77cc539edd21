/*
 * A grid cell holder that shows a media set's cover thumbnail, title and formatted item count,
 * plus selection and favorite badges. Binding takes text sizes and colors from resources,
 * depending on whether the set has the full-caption key or is a placeholder. It starts a thumbnail
 * decode for non-placeholders and sets the cell height from the fragment's span calculation. A
 * selection change swaps in a cached selected or unselected drawable and animates the container's
 * alpha and scale. The favorite badge follows the checked state, and icon views and drawables are
 * looked up once and kept in fields.
 */
package app.gallery.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import app.carousel.CarouselLayoutChangeListener
import app.media2.MediaInfoHelper
import app.media2.MediaSet
import app.media2.MediaSetKey
import app.media2.ThumbnailFactory
import app.media2.ThumbnailSize
import com.taltato.gallery.R
import com.taltato.gallery.fragment.MediaSetGridFragment
import com.taltato.gallery.lifecycle.MediaSetGridViewModel
import com.taltato.gallery.view.ThumbnailView
import java.util.Locale

class ThumbnailLevel(
    @JvmField val fragment: MediaSetGridFragment,
    @JvmField val columnIndex: Int,
    parent: ViewGroup
) : MediaSetGridHolder(
    fragment.requireContext(),
    parent,
    R.layout.cell_thumbnail_level
) {
    val container: View = itemView.requireViewById(R.id.container)
    val thumbnailView: ThumbnailView = itemView.requireViewById(R.id.image)
    val titleView: TextView = itemView.requireViewById(R.id.title)
    val countView: TextView = itemView.requireViewById(R.id.count)
    /**
     * Pixel inset by which a selected cell shrinks in animateSelection.
     */
    val selectedInset = fragment.resources.getDimensionPixelSize(R.dimen.frame_selected_inset)
    val selectedAlpha: Float
    /**
     * Index 0 holds the unselected drawable and index 1 the selected one, each loaded on first
     * use.
     */
    val selectionDrawables = arrayOfNulls<Drawable>(2)

    var selectedIcon: ImageView? = null
    var favoriteIcon: Drawable? = null
    var badgeView: ImageView? = null
    var runningAnimator: ViewPropertyAnimator? = null

    var animationDuration: Long = 0L
    /**
     * Null means the selection icon is hidden.
     */
    var selected: Boolean? = null
    var favorite: Boolean? = null

    /**
     * Resource id of the mask set as the thumbnail foreground, or 0 for none. bindElement compares
     * against it so the foreground drawable is rebuilt only when the chosen id changes.
     */
    var foregroundColor = R.color.mask_default
    @JvmField
    var spanSize = SPAN_LARGE

    override fun getCheckedState(): Boolean? = favorite


    override fun bindElement(element: MediaSet) {
        // The FULL_CAPTION key switches both the title and the count to the full-caption text
        // sizes.
        val noTitle = element.getKey() == MediaSetKey.FULL_CAPTION
        val resources = itemView.resources

        // title
        run {
            val text = element.getTitle()
            titleView.setText(text)

            val size = if (noTitle) {
                resources.getFloat(R.dimen.caption_full_title_text_size)
            } else {
                resources.getFloat(R.dimen.caption_title_text_size)
            }
            titleView.setTextSize(size)

            val color = if (element.isPlaceholder()) {
                getColor2(R.color.caption_title_empty_text_color)
            } else {
                getColor2(R.color.caption_title_text_color)
            }
            titleView.setTextColor(color)
        }

        // count
        run {
            // Locale.US with %,d groups digits with commas whatever the device locale, so 12345
            // shows as 12,345.
            val text = String.format(Locale.US, "%,d", element.getMediaCount())
            countView.setText(text)

            val size = if (noTitle) {
                resources.getFloat(R.dimen.caption_full_count_text_size)
            } else {
                resources.getFloat(R.dimen.caption_count_text_size)
            }
            countView.setTextSize(size)

            // The count reuses the title's color list, so it follows the placeholder color chosen
            // above.
            val color = titleView.getTextColors()
            countView.setTextColor(color)
        }

        // foreground color
        run {
            // Placeholders get no mask (0) and other sets get the default mask.
            val color = if (element.isPlaceholder()) {
                0
            } else {
                R.color.mask_default
            }
            if (color != foregroundColor) {
                val foreground = if (color != 0) {
                    ColorDrawable(getColor2(color))
                } else {
                    null
                }
                thumbnailView.setForeground(foreground)
                foregroundColor = color
            }
        }

        // Placeholders and sets without a cover get an empty thumbnail instead of a decode. A
        // decode reports back through a CallbackDispatcher built with 5, this holder and the
        // element.
        val mediaInfo = element.takeUnless { it.isPlaceholder() }?.getCoverMedia()
        if (mediaInfo != null) {
            decodeThumbnail(
                mediaInfo,
                thumbnailSize,
                0L,
                CallbackDispatcher(5, this, element)
            )
        }
        else {
            thumbnailView.setThumbnail(null)
        }

        val layoutParams = itemView.layoutParams
        // The height comes from the fragment for this column and the current span, which is
        // SPAN_LARGE unless changed.
        layoutParams.height = fragment.calculateSpanSize(columnIndex, spanSize)

        updateFavoriteIcon()
    }

    override fun clearHighlight(element: MediaSet, previous: MediaSet?) {
        // Keys are compared by reference, so the thumbnail is cleared when the next element's key
        // is a different object or there is no next element.
        if (element.getKey() !== previous?.getKey()) {
            thumbnailView.setThumbnail(null)
        }

        super.clearHighlight(element, previous)
    }

    override fun setCheckedState(newValue: Boolean?) {
        // Favorite state is stored only while the bound element is a placeholder. Otherwise the
        // call is ignored and the badge stays as it was.
        if (favorite != newValue) {
            val element = this.element as MediaSet?
            if (element != null && element.isPlaceholder()) {
                favorite = newValue
                updateFavoriteIcon()
            }
        }
    }

    /**
     * Null hides the selection icon, while true or false shows the selected or unselected
     * drawable. Any value other than true animates the cell back to full size and opacity.
     */
    override fun setSelectedState(newValue: Boolean?) {
        if (selected == newValue) {
            return
        }

        selected = newValue
        // kept in the base field too: the relayout listener re-applies the state from it
        selectedState = newValue

        // hide icon
        if (newValue == null) {
            selectedIcon?.let { icon ->
                icon.setImageDrawable(null)
                icon.setVisibility(View.GONE)
            }
        }
        // show icon
        else {
            // The icon view is found once and cached in selectedIcon.
            val icon = selectedIcon ?: itemView.requireViewById<View>(R.id.selectedIcon).let {
                view ->
                (view as ImageView).also { selectedIcon = it }
            }

            val drawable = selectionDrawables.let {
                val index = if (newValue) 1 else 0
                if (it[index] != null) {
                    it[index]
                }
                else {
                    (if (newValue) R.drawable.selected else R.drawable.unselected).let { id ->
                        getDrawable(id).also { d -> it[index] = d }
                    }
                }
            }

            icon.setImageDrawable(drawable)
            icon.setSelected(newValue)
            icon.setVisibility(View.VISIBLE)
        }

        animateSelection(newValue == true)
    }

    fun updateFavoriteIcon() {
        val element = this.element as MediaSet?
        // draw icon if checked
        val drawable = element?.takeIf(MediaSet::isPlaceholder)?.let { set -> favorite?.takeIf { it } }?.let {
            favoriteIcon ?: getDrawable(R.drawable.favorite).also { favoriteIcon = it }
        }

        // show/hide icon
        val icon = badgeView ?: itemView.requireViewById<View>(R.id.badge).let { view ->
            (view as ImageView).also { badgeView = it }
        }
        if (drawable != null) {
            icon.setImageDrawable(drawable)
            icon.setVisibility(View.VISIBLE)
        }
        else {
            icon.setImageDrawable(null)
            icon.setVisibility(View.GONE)
        }
    }

    fun animateSelection(animate: Boolean) {
        // The duration is read from resources on the first call. It is re-read on later calls only
        // while it is still zero or less.
        if (animationDuration <= 0L) {
            animationDuration = getInteger2(R.integer.anim_smooth_duration).toLong()
        }

        val view = itemView
        // Nothing is applied until the view has a size, because the scale is derived from its
        // width and height.
        if (view.width != 0 && view.height != 0) {
            val alpha = if (animate) selectedAlpha else 1f
            // With width 300 and inset 12, scaleX is 288/300 = 0.96, so a selected cell shrinks by
            // the inset in total.
            val scaleX = if (animate) (view.width - selectedInset).toFloat() / view.width.toFloat() else 1f
            val scaleY = if (animate) (view.height - selectedInset).toFloat() / view.height.toFloat() else 1f

            // Cancelling first keeps a previous animation from overriding the new target values.
            runningAnimator?.cancel()

            val parent = view.parent

            // A view without a parent gets the values directly instead of through an animation.
            if (parent != null) {
                runningAnimator = container.animate().setDuration(animationDuration).alpha(alpha).scaleX(scaleX).scaleY(scaleY).also { it.start() }
            }
            else {
                container.setAlpha(alpha)
                container.setScaleX(scaleX)
                container.setScaleY(scaleY)
            }
        }
    }

    override fun sourceForSize(size: ThumbnailSize): ThumbnailFactory {
        // The default factory is used when there is no view model or it has no thumbnail cache.
        return (fragment.viewModel as MediaSetGridViewModel?)?.thumbnailCache
            ?: MediaInfoHelper.defaultThumbnailFactory
    }

    fun bind(element: MediaSet) {
        bindElement(element)
    }

    fun onBindChanged(element: MediaSet, newElement: MediaSet?) {
        clearHighlight(element, newElement)
    }

    companion object {
        /**
         * Span pairs passed to fragment.calculateSpanSize. SPAN_SMALL and SPAN_DEFAULT hold the
         * same values.
         */
        val SPAN_LARGE = SpanInfo(2, 2)
        val SPAN_WIDE = SpanInfo(1, 2)
        val SPAN_SMALL = SpanInfo(1, 1)
        val SPAN_DEFAULT = SpanInfo(1, 1)
        val thumbnailSize: ThumbnailSize

        init {
            thumbnailSize = ThumbnailSize.SMALL_SCREEN_INNER
        }

        // The same spans and size under the names the grid fragment reads from Java.
        @JvmField
        val THREE_QUARTER = SPAN_LARGE
        @JvmField
        val HALF = SPAN_WIDE
        @JvmField
        val PORTRAIT_DEFAULT = SPAN_SMALL
        @JvmField
        val LANDSCAPE_DEFAULT = SPAN_DEFAULT
        @JvmField
        val DEFAULT_THUMBNAIL_SIZE: ThumbnailSize = thumbnailSize
    }

    init {
        val attr = TypedValue()
        // Reads the alpha stored under a dimen id as a plain float through TypedValue.
        fragment.resources.getValue(R.dimen.frame_selected_alpha, attr, true)
        selectedAlpha = attr.getFloat()

        itemView.addOnLayoutChangeListener(CarouselLayoutChangeListener(4, this))

        // extend overlay layout beyond the cell bounds by half the inset
        val overlayLayout = itemView.requireViewById<View>(R.id.overlayLayout)
        // Unary minus binds before shr, so an inset of 10 gives -5, and an inset of 11 gives -6
        // because an arithmetic shift rounds toward negative infinity.
        val leftOffset: Int = -getDimensionPixelSize2(R.dimen.caption_selected_inset) shr 1
        val topOffset = leftOffset
        val rightOffset = leftOffset
        val bottomOffset = leftOffset

        val overlayPadding = overlayLayout.layoutParams as ViewGroup.MarginLayoutParams
        overlayPadding.leftMargin = leftOffset
        overlayPadding.topMargin = topOffset
        overlayPadding.rightMargin = rightOffset
        overlayPadding.bottomMargin = bottomOffset
        overlayLayout.requestLayout()
    }
}
