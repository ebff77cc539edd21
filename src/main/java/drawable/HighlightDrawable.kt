package drawable

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.util.TypedValue

/**
 * Foreground of the grid's fast-scroll slider: the theme's selectable-item highlight, so the
 * slider shows the press feedback of the platform while it is touched.
 */
class HighlightDrawable(context: Context) : DrawableWrapper(selectableItemBackground(context)) {
    private companion object {
        fun selectableItemBackground(context: Context): Drawable {
            val value = TypedValue()
            // If the theme lacks the attribute, or it resolves to a value with no resource id, a
            // transparent ColorDrawable is used. The wrapper never wraps null.
            return if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true) && value.resourceId != 0) {
                context.getDrawable(value.resourceId) ?: ColorDrawable(0)
            } else {
                ColorDrawable(0)
            }
        }
    }
}
