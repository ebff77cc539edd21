/*
 * Suggestion for a media Type, named by MediaTypeNames.nameOf, with MediaInfoDefaults.EMPTY as its
 * cover.
 */
package app.gallery.filter;

import app.media2.MediaInfo2;
import app.media2.MediaInfoDefaults;
import app.media2.Type;

import app.gallery.filter.MediaTypeNames;

public final class MediaTypeSuggestion extends Suggestion {

    public final Type mediaType;

    public MediaTypeSuggestion(Type type) {
        super(MediaInfoDefaults.EMPTY, MediaTypeNames.nameOf(type));
        PlaceholderKey[] markerCache = MediaTypeFilter.markerCache;
        String name = MediaTypeNames.nameOf(type);
        MediaInfo2.Companion.getClass();
        this.mediaType = type;
    }

    @Override
    public Suggestion withCoverMedia(MediaInfo2 coverMedia) {
        // The cover is fixed, so a new cover is ignored and the same instance comes back.
        return this;
    }

    @Override
    public String toString() {
        return "MT(" + this.mediaType + ")";
    }
}
