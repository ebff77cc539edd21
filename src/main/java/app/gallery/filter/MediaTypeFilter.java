/*
 * Accepts media that MediaSearchDataProvider.matchesMediaType reports as being of the filter's
 * Type, and marks each match with a PlaceholderKey shared by all filters of that type. The
 * provider is read from the view model's dataProvider when the filter is built.
 */
package app.gallery.filter;

import app.collection.PlainList;

import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.MediaSearchDataProvider;

import app.media2.MediaInfo2;
import app.media2.Type;

import app.protobuf.Preconditions;

import java.util.HashMap;
import java.util.Locale;

public final class MediaTypeFilter extends MediaFilter {
    public static Locale defaultLocale = Locale.getDefault();
    public static final HashMap registry = new HashMap<>();
    /**
     * One slot per Type, indexed by ordinal and filled lazily in accept.
     */
    public static final PlaceholderKey[] markerCache = new PlaceholderKey[Type.ENTRIES.size()];
    public final Type mediaType;
    public final MediaSearchDataProvider dataProvider;

    public MediaTypeFilter(MediaSearchViewModel viewModel, Type type) {
        this.mediaType = type;
        this.dataProvider = (MediaSearchDataProvider) viewModel.dataProvider.getValue();
    }

    @Override
    public final boolean accept(MediaInfo2 mediaInfo, PlainList result) {
        Preconditions.checkNotNullParameter(mediaInfo, "mediaInfo");

        Type type = this.mediaType;
        // getClass only forces a NullPointerException if the provider is null; matchesMediaType is
        // called statically.
        this.dataProvider.getClass();
        if (MediaSearchDataProvider.matchesMediaType(type, mediaInfo)) {
            PlaceholderKey placeholderKey = MediaTypeFilter.markerCache[type.ordinal()];
            if (placeholderKey == null) {
                placeholderKey = new PlaceholderKey();
                MediaTypeFilter.markerCache[type.ordinal()] = placeholderKey;
            }
            result.add(placeholderKey);
            return true;
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal filters share a mediaType, and hashCode returns its ordinal, so the first Type
        // hashes to 0.
        return (obj instanceof MediaTypeFilter) && this.mediaType == ((MediaTypeFilter) obj).mediaType;
    }

    @Override
    public final int hashCode() {
        return this.mediaType.ordinal();
    }

    @Override
    public final String toString() {
        return this.mediaType.toString();
    }
}
