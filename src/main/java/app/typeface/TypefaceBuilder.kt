/*
 * Builds a Typeface in the given style from already fetched font infos through TypefaceCompat,
 * with no cancellation signal; the result may be null.
 */
package app.typeface

import android.content.Context
import android.graphics.Typeface
import androidx.core.graphics.TypefaceCompat
import androidx.core.provider.FontsContractCompat

/** Builds a Typeface from fetched font files. */
object TypefaceBuilder {
    @JvmStatic
    fun create(context: Context, fonts: Array<FontsContractCompat.FontInfo>, style: Int): Typeface? {
        return TypefaceCompat.createFromFontInfo(context, null, fonts, style)
    }
}
