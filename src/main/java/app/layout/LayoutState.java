package app.layout;

/**
 * Layout state of one view mode's list, kept in MediaGridFragment's per-view-mode array. No caller
 * reads any member yet.
 */
public final class LayoutState {
}
