/*
 * Suggestion for a place name, which serves as both the display name and the single keyword,
 * together with a cover media item.
 */
package app.gallery.filter;

import app.util.StringFormatter;

import app.media2.MediaInfo2;

import app.protobuf.Preconditions;

public final class LocationSuggestion extends Suggestion {
    public final String locationName;

    public LocationSuggestion(MediaInfo2 coverMedia, String locationName) {
        super(coverMedia, locationName);
        Preconditions.checkNotNullParameter(locationName, "locationName");
        Preconditions.checkNotNullParameter(coverMedia, "coverMedia");
        this.locationName = locationName;
    }

    @Override
    public final Suggestion withCoverMedia(MediaInfo2 mediaInfo) {
        // Keeps the name and replaces only the cover.
        return new LocationSuggestion(mediaInfo, this.locationName);
    }

    @Override
    public final String toString() {
        // Built with StringFormatter.finish from the LN( prefix, the name and a closing
        // parenthesis.
        return StringFormatter.finish(new StringBuilder("LN("), this.locationName, ")");
    }
}
