/*
 * Gives thumbnails by asking a wrapped MediaFilter cache first and, on a miss, falling back
 * according to mode. Mode 0 creates the thumbnail through the fragment's mediaSourceProvider. Mode
 * 1 reuses one that is already shown in the filmstrip thumbnail bar. Mode 2 asks the factory
 * stored in the fragment's fallbackThumbnailCache property. Any other mode reuses one shown in the
 * grid fragment's RecyclerViews. A shown thumbnail is reused only when it is a real image with the
 * requested key and rotation 1, has the right size or any size was allowed, and its holder's
 * content cache key equals the request's. matches() is passed straight to the cache.
 */
package com.taltato.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.protobuf.Preconditions;
import app.gallery.filter.MediaItemKey;
import app.media2.ColorPlaceholder;
import app.media2.FaceCroppedThumbnail;
import app.media2.MediaContentCacheKey;
import app.media2.MediaFilter;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaThumbnailCache;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSize;
import app.media2.ThumbnailSource2;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.gallery.ui.FilmstripViewHolder;
import app.gallery.ui.MediaGridViewHolder;
import app.gallery.ui.ScreenThumbnailHolder;

public final class ThumbnailLookup implements MediaFilter, ThumbnailFactory {
    /**
     * Cast by mode: modes 0 to 2 need a CommonFilmstripFragment and any other mode needs a
     * MediaGridFragment, or createThumbnail throws ClassCastException on a miss.
     */
    public MediaFragment fragment;
    public final MediaFilter cache;
    /**
     * Stays 0 when the single-argument constructor is used.
     */
    public int mode;

    public ThumbnailLookup(ThumbnailFactory thumbnailFactory, CommonFilmstripFragment commonFilmstripFragment) {
        // The factory is also cast to MediaFilter, so the object passed in must implement both
        // interfaces.
        this((MediaFilter) thumbnailFactory);
        this.fragment = commonFilmstripFragment;
        this.mode = 1;
    }

    /**
     * A null result from the cache means a miss, and each mode then uses its own fallback.
     */
    public final ThumbnailSource2 getCachedThumbnail(MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, long j9) {
        Preconditions.checkNotNull(mediaInfo2, "mediaInfo");
        Preconditions.checkNotNull(thumbnailSize, "size");
        return this.cache.createThumbnail(mediaInfo2, thumbnailSize, j9);
    }

    @Override
    public final ThumbnailSource2 createThumbnail(MediaInfo2 mediaInfo2, ThumbnailSize thumbnailSize, long j9) {
        int i9 = this.mode;
        ThumbnailSource2 thumbnailSource2 = null;
        if (i9 != 0) {
            if (i9 != 1) {
                if (i9 != 2) {
                    Preconditions.checkNotNull(mediaInfo2, "mediaInfo");
                    Preconditions.checkNotNull(thumbnailSize, "size");
                    ThumbnailSource2 cachedThumbnail = getCachedThumbnail(mediaInfo2, thumbnailSize, j9);
                    if (cachedThumbnail != null) {
                        return cachedThumbnail;
                    }
                    MediaGridFragment mediaGridFragment = (MediaGridFragment) this.fragment;
                    // When bit 0 of j9 is set, any size is accepted; otherwise the size must match
                    // exactly. For example, j9 = 3 accepts any size and j9 = 2 needs an exact
                    // match.
                    boolean z2 = (j9 & 1) != 0;
                    MediaKey key = mediaInfo2.getKey();
                    MediaContentCacheKey mediaContentCacheKey = new MediaContentCacheKey(mediaInfo2);
                    RecyclerView[] recyclerViewArr = mediaGridFragment.mediaListViews;
                    // Lists are scanned from last to first and children in layout order; the first
                    // match is returned.
                    for (int length = recyclerViewArr.length - 1; -1 < length; length--) {
                        RecyclerView recyclerView = recyclerViewArr[length];
                        if (recyclerView != null) {
                            int childCount = recyclerView.getChildCount();
                            for (int i10 = 0; i10 < childCount; i10++) {
                                ViewHolder containingViewHolder = recyclerView.findContainingViewHolder(recyclerView.getChildAt(i10));
                                if (containingViewHolder != null) {
                                    MediaInfo2 mediaInfo22 = null;
                                    if (containingViewHolder instanceof MediaGridViewHolder) {
                                        MediaGridViewHolder mediaGridViewHolder = (MediaGridViewHolder) containingViewHolder;
                                        // Holders still loading are skipped, so a half-bound
                                        // view's image is not reused.
                                        if (!mediaGridViewHolder.loading) {
                                            mediaInfo22 = (MediaInfo2) mediaGridViewHolder.element;
                                            thumbnailSource2 = mediaGridViewHolder.thumbnailView.getThumbnail();
                                        }
                                    } else if (containingViewHolder instanceof ScreenThumbnailHolder) {
                                        ScreenThumbnailHolder screenThumbnailHolder = (ScreenThumbnailHolder) containingViewHolder;
                                        if (!screenThumbnailHolder.loadPending) {
                                            MediaItemKey mediaItemKey = (MediaItemKey) screenThumbnailHolder.element;
                                            if (mediaItemKey != null) {
                                                mediaInfo22 = mediaItemKey.mediaInfo;
                                            }
                                            thumbnailSource2 = screenThumbnailHolder.thumbnailView.getThumbnail();
                                        }
                                    }
                                    // Colour placeholders and face crops are never reused; after
                                    // these checks the holder's element must also have the same
                                    // content cache key, so an item with the same key but changed
                                    // content is not reused.
                                    if (thumbnailSource2 != null && !(thumbnailSource2 instanceof ColorPlaceholder) && !(thumbnailSource2 instanceof FaceCroppedThumbnail) && Preconditions.areEqual(thumbnailSource2.getMediaKey(), key) && thumbnailSource2.getRotation() == 1 && (thumbnailSource2.getSource() == thumbnailSize || z2)) {
                                        if (mediaInfo22 != null && new MediaContentCacheKey(mediaInfo22).equals(mediaContentCacheKey)) {
                                            return thumbnailSource2;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A miss in every visible grid row gives null; this mode creates nothing
                    // itself.
                    return null;
                }
                Preconditions.checkNotNull(mediaInfo2, "mediaInfo");
                Preconditions.checkNotNull(thumbnailSize, "size");
                ThumbnailSource2 cachedThumbnail2 = getCachedThumbnail(mediaInfo2, thumbnailSize, j9);
                if (cachedThumbnail2 != null) {
                    return cachedThumbnail2;
                }
                // Mode 2: without a fallback factory in the property, the result is null.
                ThumbnailFactory thumbnailFactory = (ThumbnailFactory) ((CommonFilmstripFragment) this.fragment).getPropertyValue(FilmstripFragment.fallbackThumbnailCache);
                if (thumbnailFactory != null) {
                    return thumbnailFactory.createThumbnail(mediaInfo2, thumbnailSize, j9);
                }
                return null;
            }
            Preconditions.checkNotNull(mediaInfo2, "mediaInfo");
            Preconditions.checkNotNull(thumbnailSize, "size");
            ThumbnailSource2 cachedThumbnail3 = getCachedThumbnail(mediaInfo2, thumbnailSize, j9);
            if (cachedThumbnail3 != null) {
                return cachedThumbnail3;
            }
            // Mode 1 searches only the filmstrip's thumbnail bar, and only its FilmstripViewHolder
            // children.
            CommonFilmstripFragment commonFilmstripFragment = (CommonFilmstripFragment) this.fragment;
            boolean z3 = (j9 & 1) != 0;
            MediaKey key2 = mediaInfo2.getKey();
            MediaContentCacheKey mediaContentCacheKey2 = new MediaContentCacheKey(mediaInfo2);
            RecyclerView recyclerView2 = commonFilmstripFragment.thumbnailBar;
            if (recyclerView2 != null) {
                int childCount2 = recyclerView2.getChildCount();
                for (int i11 = 0; i11 < childCount2; i11++) {
                    ViewHolder containingViewHolder2 = recyclerView2.findContainingViewHolder(recyclerView2.getChildAt(i11));
                    if (containingViewHolder2 != null && (containingViewHolder2 instanceof FilmstripViewHolder)) {
                        FilmstripViewHolder filmstripViewHolder = (FilmstripViewHolder) containingViewHolder2;
                        if (!filmstripViewHolder.loading && (thumbnailSource2 = filmstripViewHolder.thumbnailView.getThumbnail()) != null && !(thumbnailSource2 instanceof ColorPlaceholder) && !(thumbnailSource2 instanceof FaceCroppedThumbnail) && Preconditions.areEqual(thumbnailSource2.getMediaKey(), key2) && thumbnailSource2.getRotation() == 1 && (thumbnailSource2.getSource() == thumbnailSize || z3)) {
                            MediaInfo2 elementInfo = (MediaInfo2) filmstripViewHolder.element;
                            if (elementInfo != null && new MediaContentCacheKey(elementInfo).equals(mediaContentCacheKey2)) {
                                return thumbnailSource2;
                            }
                        }
                    }
                }
            }
            return null;
        }
        Preconditions.checkNotNull(mediaInfo2, "mediaInfo");
        Preconditions.checkNotNull(thumbnailSize, "size");
        ThumbnailSource2 cachedThumbnail4 = getCachedThumbnail(mediaInfo2, thumbnailSize, j9);
        // Mode 0 is the only mode that always has a creator on a miss: the fragment's
        // mediaSourceProvider.
        return cachedThumbnail4 == null ? ((CommonFilmstripFragment) this.fragment).mediaSourceProvider.createThumbnail(mediaInfo2, thumbnailSize, j9) : cachedThumbnail4;
    }

    @Override
    public final boolean matches(MediaInfo2 mediaInfo2, ThumbnailSource2 thumbnailSource2) {
        Preconditions.checkNotNull(mediaInfo2, "mediaInfo");
        Preconditions.checkNotNull(thumbnailSource2, "thumbnail");
        return this.cache.matches(mediaInfo2, thumbnailSource2);
    }

    /**
     * Only the cache is set; mode stays 0 and fragment stays null until another constructor fills
     * them.
     */
    public ThumbnailLookup(MediaFilter mediaFilter) {
        Preconditions.checkNotNull(mediaFilter, "cache");
        this.cache = mediaFilter;
    }

    /**
     * The caller picks the mode here, which decides how the list fragment is cast later.
     */
    public ThumbnailLookup(MediaThumbnailCache mediaThumbnailCache, SelectableMediaListFragment selectableMediaListFragment, int i9) {
        this(mediaThumbnailCache);
        this.mode = i9;
        this.fragment = selectableMediaListFragment;
    }
}
