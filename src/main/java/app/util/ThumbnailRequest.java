package app.util;

/**
 * Common base of the search and thumbnail keys (IntValueKey, SceneKey, StringKey, ...); each
 * subclass defines its own equality.
 */
public abstract class ThumbnailRequest {
}
