package com.taltato.gallery.fragment;

/**
 * State of the grid's fast-scroller thumb (MediaGridFragment.bottomSheetState): HIDDEN while it is
 * faded out, COLLAPSED while it is shown at rest, DRAGGING while the user drags it.
 */
public enum FastScrollerState {
    /**
     * The declared order HIDDEN, COLLAPSED, DRAGGING fixes each constant's ordinal.
     */
    HIDDEN,
    COLLAPSED,
    DRAGGING
}
