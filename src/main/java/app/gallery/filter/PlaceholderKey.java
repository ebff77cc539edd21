/*
 * Adds nothing to ThumbnailRequest; MediaTypeFilter keeps one instance per Type.
 */
package app.gallery.filter;

import app.util.ThumbnailRequest;

public final class PlaceholderKey extends ThumbnailRequest {
}
