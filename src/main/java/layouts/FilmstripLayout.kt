package layouts

import android.content.Context
import android.graphics.Rect
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Where the filmstrip shows a media item: scaled to fit the window, keeping its aspect ratio, and
 * centred (the target of the grid-to-filmstrip transition).
 */
object FilmstripLayout {
    @JvmStatic
    fun calculateMediaBounds(context: Context, windowBounds: Rect, width: Int, height: Int): Rect {
        // A non-positive size or an empty window gives an empty Rect.
        if (width <= 0 || height <= 0 || windowBounds.isEmpty) {
            return Rect()
        }
        // Example: a 1080x1920 window and 4000x3000 media give a scale of 0.27. The media becomes
        // 1080x810, placed 555 down from the window's top.
        val scale = min(windowBounds.width().toFloat() / width, windowBounds.height().toFloat() / height)
        val fittedWidth = (width * scale).roundToInt()
        val fittedHeight = (height * scale).roundToInt()
        // Integer division drops an odd leftover pixel, so the media sits at most one pixel off
        // centre.
        val left = windowBounds.left + (windowBounds.width() - fittedWidth) / 2
        val top = windowBounds.top + (windowBounds.height() - fittedHeight) / 2
        return Rect(left, top, left + fittedWidth, top + fittedHeight)
    }
}
