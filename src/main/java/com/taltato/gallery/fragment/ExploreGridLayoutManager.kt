/*
 * Grid layout manager for the explore scene group grid, with predictive item animations turned
 * off.
 */
package com.taltato.gallery.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class ExploreGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
