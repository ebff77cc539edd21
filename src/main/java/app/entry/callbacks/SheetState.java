package app.entry.callbacks;

/**
 * State of the collapsible toolbar header. Callers switch on the ordinal: 0 to 3 are the rest and
 * moving states, and 4 (MANUAL, the header following the finger) maps to ToolbarState.DRAGGING.
 */
public enum SheetState {
    EXPANDED,
    EXPANDING,
    COLLAPSING,
    COLLAPSED,
    /**
     * Callers switch on the ordinal, so keep this order when adding states.
     */
    MANUAL
}
