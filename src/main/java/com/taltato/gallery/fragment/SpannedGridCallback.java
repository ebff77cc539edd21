/*
 * Viewport change callback for one media grid. Every type value calls the fragment's
 * onMediaViewportChanged with the captured view mode and recycler view, and the argument passed to
 * invoke is ignored.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.filter.ViewMode2;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SpannedGridCallback implements Function1 {
    // Selects which of the bundled callbacks this instance runs.
    public final int type;
    public final MediaGridFragment fragment;
    public final ViewMode2 viewMode;
    public final RecyclerView recyclerView;

    public SpannedGridCallback(MediaGridFragment fragment, ViewMode2 viewMode, RecyclerView recyclerView, int type) {
        this.type = type;
        this.fragment = fragment;
        this.viewMode = viewMode;
        this.recyclerView = recyclerView;
    }
    
    @Override
    public final Object invoke(Object obj) {
        // Unit is returned, as a Kotlin Function1 with no result expects. All three paths through
        // the switch run the same call.
        Unit returnUnit = Unit.INSTANCE;
        RecyclerView recyclerView = this.recyclerView;
        ViewMode2 viewMode = this.viewMode;
        MediaGridFragment fragment = this.fragment;
        int type = this.type;
        switch (type) {
            case 0:
                fragment.onMediaViewportChanged(viewMode, recyclerView);
                return returnUnit;
            case 1:
                fragment.onMediaViewportChanged(viewMode, recyclerView);
                return returnUnit;
        }
        fragment.onMediaViewportChanged(viewMode, recyclerView);
        return returnUnit;
    }
}
