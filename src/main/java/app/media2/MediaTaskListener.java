package app.media2;

/**
 * Marker interface adding no members to ExtendedMediaInfo (the photo info).
 */
public interface MediaTaskListener extends ExtendedMediaInfo {
}
