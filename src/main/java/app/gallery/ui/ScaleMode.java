package app.gallery.ui;

/**
 * Zoom state of the location map in the filmstrip's media info panel. A long press toggles between
 * DEFAULT and OVERVIEW; zoomLevel is the map zoom handed to the map controller (DEFAULT is the
 * street level 17 that the reset path also sets).
 */
public enum ScaleMode {
    DEFAULT(17.0),
    OVERVIEW(10.0);

    /**
     * Handed to the map controller as is; changing DEFAULT here leaves the reset path at 17.
     */
    public final double zoomLevel;

    ScaleMode(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
