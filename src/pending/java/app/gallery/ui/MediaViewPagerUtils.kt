package app.gallery.ui

import android.util.Log
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.collection.LogConfig

object MediaViewPagerUtils {

    // ViewPager/Scrolling settings

    @JvmStatic
    fun getRecyclerView(pager: ViewPager2): RecyclerView {
        // The pager's only child is the RecyclerView that shows its pages.
        return pager.getChildAt(0) as RecyclerView
    }

    /**
     * Counts children that overlap the padded viewport even partly. Edges that only touch are
     * excluded by the strict comparisons, and children without a holder are skipped.
     */
    @JvmStatic
    fun countVisibleItems(pager: ViewPager2): Int {
        val view = MediaViewPagerUtils.getRecyclerView(pager)
        val minX = view.paddingLeft
        val maxX = view.width - view.paddingRight

        var total = 0
        for (i in 0 until view.childCount) {
            val holder = view.getChildViewHolder(view.getChildAt(i))

            if (holder != null) {
                val itemView = holder.itemView
                if (itemView.left < maxX && itemView.right > minX) {
                    total++
                }
            }
        }

        return total
    }

    /**
     * Makes the pager less sensitive to small drags: its RecyclerView waits for the paging touch
     * slop, which is larger than the default one, before it starts scrolling.
     */
    @JvmStatic
    fun configure(pager: ViewPager2) {
        try {
            getRecyclerView(pager).setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING)
        } catch (e: Throwable) {
            Log.e(
                LogConfig.galleryTag("ViewPager2"),
                "reduceScrollingSensitivity, unable to change sensitivity of scrolling",
                e
            )
            return
        }
    }

    @JvmStatic
    fun setCurrentItemSmooth(
        pager: ViewPager2,
        position: Int,
        duration: Long,
        interpolator: DecelerateInterpolator
    ) {
        // fallback: no animation, switch page immediately
        if (duration <= 0L) {
            pager.setCurrentItem(position, false)
            return
        }

        // verify parameter
        val adapter = pager.adapter ?: return
        val itemCount = adapter.itemCount
        // Valid positions are 0 until itemCount; an empty adapter rejects every position.
        if (position < 0 || itemCount <= position) {
            Log.println(
                Log.ERROR,
                LogConfig.galleryTag("ViewPager2"),
                "setCurrentItem, invalid position: $position, item count: $itemCount"
            )
            return
        }

        val view = getRecyclerView(pager)

        val listener = ViewPagerSmoothScroller(pager, duration, interpolator).also { it.targetPosition = position }

        // The current item is set first, so the pager reports the programmatic smooth scroll to
        // its page callbacks; the scroller with the wanted duration then replaces its own one.
        pager.setCurrentItem(position)
        view.layoutManager?.startSmoothScroll(listener)
    }

}
