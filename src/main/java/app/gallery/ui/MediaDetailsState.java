package app.gallery.ui;

/**
 * State of the details panel of a filmstrip page. Callers switch on the ordinal: 0 closes the
 * details, 1 opens them, and 1 and 2 (being dragged) hide the chrome.
 */
public enum MediaDetailsState {
    /**
     * Callers compare ordinals, so inserting or reordering constants changes their behaviour.
     */
    CLOSED,
    OPENED,
    DRAGGING
}
