package app.gallery.filter;

/**
 * What a keyword suggestion for the typed text names.
 */
public enum ViewModelObserver {
    /**
     * The declared order fixes each kind's ordinal.
     */
    FACE_GROUP,
    LOCATION_NAME,
    SCENE,
    SCENE_GROUP,
    YEAR
}
