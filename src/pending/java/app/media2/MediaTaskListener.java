package app.media2;

/**
 * Marker interface adding no members to ImageItem.
 */
public interface MediaTaskListener extends ImageItem {
}
