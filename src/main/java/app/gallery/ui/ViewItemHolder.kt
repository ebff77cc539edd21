/*
 * A RecyclerView holder for a ViewState entry that shows its focus item's thumbnail, a year label
 * and a formatted count. bind shows a cached thumbnail at once, or else a half-transparent color
 * placeholder when a color is known. It then starts an async decode unless the cache already held
 * the target size. pendingLoad and skipNextUnbind link bind to onBindChanged: on the next element
 * change the pending load is cancelled unless the flag was set, and a set flag is cleared after
 * that one use.
 */
package app.gallery.ui

import android.content.Context
import android.graphics.Color
import android.icu.util.Calendar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.collection.CalendarDate
import app.core.LazyComponent
import app.gallery.filter.ViewState
import app.media2.ColorPlaceholder
import app.media2.MediaSetState
import app.media2.ThumbnailSize
import app.task.CancellationSource
import app.util.AppInstanceHelper
import app.util.MediaFocusChecker.getThumbnailAsync as loadThumbnailAsync
import app.util.MediaFocusChecker.getThumbnailSync as loadThumbnailSync
import com.taltato.gallery.GalleryApplication
import com.taltato.gallery.R
import com.taltato.gallery.media.ThumbnailManagerImpl
import com.taltato.gallery.view.ThumbnailView
import java.util.Locale

class ViewItemHolder(
    context: Context,
    parent: RecyclerView,
) : TouchableViewHolder(
    LayoutInflater.from(context).inflate(R.layout.cell_view_item, parent, false)
) {
    /**
     * Reused on each bind to extract the year from the element timestamp.
     */
    val calendar = Calendar.getInstance()

    /**
     * Resolved on first value access in bind, where it is also cast to ThumbnailManagerImpl to
     * read the placeholder color.
     */
    @JvmField
    val thumbnailManager = LazyComponent(MediaSetState::class.java, false, null)
    @JvmField
    val thumbnailView = itemView.requireViewById<ThumbnailView>(R.id.image)
    /** The thumbnail view, under the name the grid refresh invalidates. */
    @JvmField
    val contentView: ThumbnailView = thumbnailView
    val dateView = itemView.requireViewById<TextView>(R.id.date)
    val countView = itemView.requireViewById<TextView>(R.id.count)
    @JvmField
    var pendingLoad: CancellationSource? = null
    @JvmField
    var skipNextUnbind = false

    /**
     * The running load and the keep-on-next-unbind flag under the names the thumbnail callback
     * (CallbackDispatcher kind 4) uses.
     */
    val loadTask: CancellationSource?
        get() = pendingLoad

    var thumbnailLoaded: Boolean
        get() = skipNextUnbind
        set(value) {
            skipNextUnbind = value
        }

    init {
        val overlayLayout = itemView.requireViewById<View>(R.id.overlayLayout)
        // The inset is negated and then halved, so an inset of 8 gives -4 on each side and the
        // overlay extends half the inset outside the cell.
        var leftOffset = -getDimensionPixelSize2(R.dimen.thumbnail_selected_inset) shr 1
        var topOffset = leftOffset
        var rightOffset = leftOffset
        var bottomOffset = leftOffset

        val overlayPadding = overlayLayout.layoutParams as ViewGroup.MarginLayoutParams
        overlayPadding.leftMargin = leftOffset
        overlayPadding.topMargin = topOffset
        overlayPadding.rightMargin = rightOffset
        overlayPadding.bottomMargin = bottomOffset
        overlayLayout.requestLayout()
    }

    /**
     * The cast throws if the adapter passes anything other than a ViewState.
     */
    override fun bindElement(element: Any?) = bind(element as ViewState)

    fun bind(element: ViewState) {
        calendar.setTimeInMillis(element.timestamp)

        val thumbnailManager = thumbnailManager.value
        val mediaInfo = element.focusItem
        val targetSize = ThumbnailSize.SCREEN_INNER
        val flags = MediaSetState.BASE_FLAGS

        // cached thumbnail
        val cachedThumbnail = loadThumbnailSync(
            thumbnailManager, mediaInfo, targetSize, flags, 0
        )

        // A cache miss leaves the current thumbnail in place here. Because a null result never
        // equals the target size, a miss always starts an async decode, reusing any existing
        // pendingLoad source.
        cachedThumbnail?.let { thumbnailView.setThumbnail(it) }

        // default placeholder by color
        if (thumbnailView.getThumbnail() == null) {
            // Zero means no color is known, and the view then stays empty.
            val color = (thumbnailManager as ThumbnailManagerImpl).getThumbnailTdc(mediaInfo)
            if (color != 0) {
                // An alpha of 127 out of 255 shows the color at about half opacity.
                val colorDrawable = ColorPlaceholder(
                    mediaInfo.getKey(),
                    targetSize,
                    Color.argb(127, Color.red(color), Color.green(color), Color.blue(color))
                )
                thumbnailView.setThumbnail(colorDrawable)
            }
        }

        // decode thumbnail
        if (cachedThumbnail?.gainmapFormat != targetSize) {
            (pendingLoad ?: CancellationSource().also { pendingLoad = it }).also { cs ->
                loadThumbnailAsync(
                    thumbnailManager, mediaInfo, targetSize,
                    cs, MediaSetState.DECODE_FLAG or flags, 0
                ).addCompletionCallback(ThumbnailBinder(this, cs, element, 5))
            }
        }
        // cached thumbnail already has the target size, keep it on next unbind
        else {
            skipNextUnbind = true
        }

        // Today's date comes from an application property and is cast to CalendarDate.
        val dateToday = AppInstanceHelper.getApplication().getProperty(GalleryApplication.dateOfTodayProperty) as CalendarDate

        // date
        val text = if (dateToday.year == calendar.get(Calendar.YEAR)) {
            // The current year shows the string resource best, and any other year shows the
            // calendar year as digits.
            getStringRes(R.string.best)
        } else {
            calendar.get(Calendar.YEAR).toString()
        }
        dateView.setText(text)

        // count
        val value = String.format(Locale.US, "%,d", element.count)
        // Same comma grouping as the caption count, so 1234 becomes 1,234.
        countView.setText(value)
    }

    override fun onElementChanged(element: Any?, newElement: Any?) = onBindChanged(element as ViewState, newElement as ViewState?)

    fun onBindChanged(element: ViewState, newElement: ViewState?) {
        // The flag spares the pending load from cancellation once and is then cleared, so the
        // following change cancels as usual.
        if (skipNextUnbind) {
            skipNextUnbind = false
        }
        else {
            pendingLoad?.cancel()
            pendingLoad = null
        }

        // Only a change to no element clears the thumbnail. A replacement element keeps the old
        // image on screen until bind changes it.
        if (newElement == null) {
            thumbnailView.setThumbnail(null)
        }
    }
}
