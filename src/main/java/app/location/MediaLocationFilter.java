/*
 * Sorts one media into the manager's work queues for a locale: media needing an address go to the
 * addressesByMedia queue read by the prepare pass of LocationDispatchTask, and others that
 * ModuleHelper.canBeRemoved accepts go to pendingMediaInfos for the dispatch pass. Both mode
 * values run the same steps, and the result is always TRUE.
 */
package app.location;

import app.media2.MediaInfo2;

import com.taltato.gallery.location.LocationManagerImpl;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

import mlkit.runtime.ModuleHelper;

public final class MediaLocationFilter implements Function1 {
    public final int mode;
    public final LocationManagerImpl manager;
    public final Locale locale;
    public MediaLocationFilter(LocationManagerImpl manager, Locale locale, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.locale = locale;
    }

    @Override
    public final Object invoke(Object obj) {
        if (mode == 0) {
            LocationManagerImpl impl = manager;
            Locale locale = this.locale;
            MediaInfo2 mediaInfo = (MediaInfo2) obj;
            if (impl.isAddressNeeded(mediaInfo, locale)) {
                impl.addressesByMedia.replaceEntry(mediaInfo.getKey(), mediaInfo);
            } else if (ModuleHelper.canBeRemoved(mediaInfo)) {
                // Keyed by the media key, so each media appears at most once in pendingMediaInfos.
                impl.pendingMediaInfos.put(mediaInfo.getKey(), mediaInfo);
            }
            return Boolean.TRUE;
        }
        LocationManagerImpl impl = manager;
        Locale locale = this.locale;
        MediaInfo2 mediaInfo = (MediaInfo2) obj;
        if (impl.isAddressNeeded(mediaInfo, locale)) {
            impl.addressesByMedia.replaceEntry(mediaInfo.getKey(), mediaInfo);
        } else if (ModuleHelper.canBeRemoved(mediaInfo)) {
            impl.pendingMediaInfos.put(mediaInfo.getKey(), mediaInfo);
        }
        return Boolean.TRUE;
    }
}
