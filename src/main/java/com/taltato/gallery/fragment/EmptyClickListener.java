package com.taltato.gallery.fragment;

import android.view.View;

/**
 * Set on each title view in SearchResultViewHolder.
 */
public final class EmptyClickListener implements View.OnClickListener {
    public EmptyClickListener() {
    }

    // Consumes clicks on the title without acting on them.
    @Override
    public final void onClick(View view) {
        // This read has no side effects.
        int stable = SearchResultViewHolder.$stable;
    }
}
