package com.taltato.gallery.media;

import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Query arguments that every full query of a media source's rows carries.
 */
public final class QueryBundles {

    private QueryBundles() {
    }

    /**
     * Matches favourite rows as well as the others, so a full query also returns the media
     * that the user marked, whatever the provider's default for favourites is.
     */
    public static void addSourceArgs(ContentProviderMediaSource source, Bundle bundle) {
        // MATCH_INCLUDE adds favourites to the rows. It does not limit the result to them, as
        // MATCH_ONLY would.
        bundle.putInt(MediaStore.QUERY_ARG_MATCH_FAVORITE, MediaStore.MATCH_INCLUDE);
    }
}
