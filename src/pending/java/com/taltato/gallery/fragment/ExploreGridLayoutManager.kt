package com.taltato.gallery.fragment

import androidx.recyclerview.widget.GridLayoutManager

class ExploreGridLayoutManager(spanCount: Int) : GridLayoutManager(spanCount) {
    /**
     * Always returns false for this override.
     */
    override fun g(): Boolean {
        return false
    }
}
