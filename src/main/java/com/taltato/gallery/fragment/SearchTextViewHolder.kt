/*
 * A view holder that inflates a TextView item, adds a bottom margin when asked, and shows a
 * Suggestion's displayName when bound.
 */
package com.taltato.gallery.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.taltato.gallery.R
import app.gallery.filter.Suggestion

class SearchTextViewHolder(fragment: MediaSearchFragment, parent: ViewGroup, hasBottomMargin: Boolean) :
    BaseSearchViewHolder(fragment, LayoutInflater.from(fragment.requireContext())
        .inflate(R.layout.item_search_text, parent, false)) {

        val textView = itemView as TextView

    init {
        if(hasBottomMargin){
            // Inflating with the parent but without attaching still gives the view layout params
            // from that parent, and this cast expects them to be margin params.
            val marginLp = itemView.layoutParams as ViewGroup.MarginLayoutParams
            marginLp.bottomMargin = getDimensionPixelSize(R.dimen.launcher_search_text_item_margin_between)
        }
    }

    override fun bindElement(element: Any) {
        // Any element that is not a Suggestion throws ClassCastException here.
        val suggestion = element as Suggestion
        textView.text = suggestion.displayName
    }

}
