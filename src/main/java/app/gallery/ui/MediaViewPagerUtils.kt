/*
 * Reaches into ViewPager2 and its RecyclerView through reflection to count visible pages, to raise
 * the touch slop so swipes start later, and to change pages with a chosen duration and
 * interpolator. The ViewPager2 fields are resolved lazily once. Other reflected members are looked
 * up on first use and cached in mutable properties. A failure to find or change the touch slop is
 * logged and the pager is left as it is. A failure to find a helper method falls back to the
 * pager's own smooth setCurrentItem.
 */
package app.gallery.ui

import android.util.Log
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.collection.LogConfig
import java.lang.reflect.Field
import java.lang.reflect.Method

object MediaViewPagerUtils {

    // ViewPager/Scrolling settings

    @JvmStatic
    fun getRecyclerView(pager: ViewPager2): RecyclerView {
        // Reads the pager's private RecyclerView. The lazy lookup throws on first access if
        // ViewPager2 has no such declared field.
        return recyclerViewField.value.get(pager) as RecyclerView
    }

    @JvmStatic
    fun countVisibleItems(pager: ViewPager2): Int {
        // Counts children whose horizontal span overlaps the padded content area. With width 1080
        // and no padding, a child spanning -200..880 counts, but a child spanning 1080..2160 does
        // not, because its left edge is not below maxX.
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
     * Same as [reduceScrollingSensitivity], under the name the fragments call.
     */
    @JvmStatic
    fun configure(pager: ViewPager2) = reduceScrollingSensitivity(pager)

    @JvmStatic
    fun reduceScrollingSensitivity(pager: ViewPager2) {
        // reflection: RecyclerView.mTouchSlop
        val touchSlopField = touchSlopField ?: try {
            // The field is stored only when the lookup succeeds. After a failure nothing is
            // cached, so the next call tries again.
            RecyclerView::class.java.getDeclaredField("mTouchSlop")
                .also { it.isAccessible = true }
                .also { MediaViewPagerUtils.touchSlopField = it }
        } catch (e: Throwable) {
            Log.e(
                LogConfig.galleryTag("ViewPager2"),
                "reduceScrollingSensitivity, unable to get RecyclerView.mTouchSlop field",
                e
            )
            return
        }

        try {
            val view = getRecyclerView(pager)
            val touchSlop = touchSlopField.get(view) as Int
            // Shifting left by 2 multiplies the slop by four, so 8 px becomes 32 px and a drag
            // must travel further before paging starts. Calling this twice on the same pager
            // multiplies the slop again.
            touchSlopField[view] = touchSlop shl 2
        } catch (e: Throwable) {
            Log.e(
                LogConfig.galleryTag("ViewPager2"),
                "reduceScrollingSensitivity, unable to change sensitivity of scrolling",
                e
            )
            return
        }
    }

    /**
     * Changes to a page with a custom duration and interpolator. It updates ViewPager2's internal
     * helpers by hand and then starts a custom smooth scroller on the layout manager.
     */
    @JvmStatic
    fun setCurrentItemSmooth(
        pager: ViewPager2,
        position: Int,
        duration: Long,
        interpolator: DecelerateInterpolator
    ) {
        // fallback: no animation, switch page immediately
        if (duration <= 0L) {
            // A duration of zero or less jumps to the page without animation, and no reflection is
            // needed.
            pager.setCurrentItem(position, false)
            return
        }

        // verify parameter
        val adapter = pager.adapter ?: return
        val itemCount = adapter.itemCount
        // Out-of-range targets are logged and ignored; with 10 items, position 10 is refused. A
        // pager without an adapter has already returned silently above.
        if (position < 0 || itemCount <= position) {
            Log.println(
                Log.ERROR,
                LogConfig.galleryTag("ViewPager2"),
                "setCurrentItem, invalid position: $position, item count: $itemCount"
            )
            return
        }

        val view = getRecyclerView(pager)
        // The !! operators require the pager to hold these internal helpers; a null here throws.
        val accessibilityProvider = this.accessibilityProviderField.value.get(pager)!!
        val adapterHelper = this.scrollEventAdapterField.value.get(pager)!!

        // handle internal calls
        val handleTransitionNewCurrentItem = onSetNewCurrentItemMethod ?: try {
            // As with touchSlopField, the method is cached only after a successful lookup.
            accessibilityProvider.javaClass.getDeclaredMethod("onSetNewCurrentItem")
                .also { it.isAccessible = true }
                .also { onSetNewCurrentItemMethod = it }
        } catch (e: Throwable) {
            Log.e(
                LogConfig.galleryTag("ViewPager2"),
                "setCurrentItem, unable to find AccessibilityProvider.onSetNewCurrentItem method",
                e
            )

            // Falls back to ViewPager2's own smooth scroll, which does not use the requested
            // duration or interpolator.
            return pager.setCurrentItem(position, true)
        }

        val handleProgrammaticScroll = notifyProgrammaticScrollMethod ?: try {
            adapterHelper.javaClass
                .getDeclaredMethod(
                    "notifyProgrammaticScroll",
                    Integer.TYPE,
                    Boolean::class.javaPrimitiveType
                )
                .also { it.isAccessible = true }
                .also { notifyProgrammaticScrollMethod = it }
        } catch (e: Throwable) {
            Log.e(
                LogConfig.galleryTag("ViewPager2"),
                "setCurrentItem, unable to find ScrollEventAdapter.notifyProgrammaticScroll method",
                e
            )

            return pager.setCurrentItem(position, true)
        }

        // The smooth scroller carries the target position, duration and interpolator.
        val listener = ViewPagerSmoothScroller(pager, duration, interpolator).also { it.targetPosition = position }

        // The pager records the new item first. The accessibility helper and the scroll-event
        // adapter are then told of a programmatic smooth scroll to it, and only after that does
        // the custom scroller start, so internal state matches the target before the list moves.
        pager.setCurrentItem(position)
        handleTransitionNewCurrentItem.invoke(accessibilityProvider)
        handleProgrammaticScroll.invoke(adapterHelper, position, true)
        view.layoutManager?.startSmoothScroll(listener)
    }

    /**
     * These hold the reflected methods once found inside setCurrentItemSmooth; null means not yet
     * found.
     */
    var onSetNewCurrentItemMethod: Method? = null
    var notifyProgrammaticScrollMethod: Method? = null

    // ViewPager

    val accessibilityProviderField = lazy {
        // Being lazy, getDeclaredField runs only on first access, and after a success the same
        // accessible Field is reused for every pager.
        ViewPager2::class.java.getDeclaredField("mAccessibilityProvider")
            .also { it.isAccessible = true }
    }

    val recyclerViewField = lazy {
        ViewPager2::class.java.getDeclaredField("mRecyclerView")
            .also { it.isAccessible = true }
    }

    val scrollEventAdapterField = lazy {
        ViewPager2::class.java.getDeclaredField("mScrollEventAdapter")
            .also { it.isAccessible = true }
    }

    // RecyclerView

    var touchSlopField: Field? = null
}
