package app.gallery.filter;

/** How many items the media list lets the user select. */
public enum SelectionMode {
    NONE,
    SINGLE,
    MULTIPLE
}
