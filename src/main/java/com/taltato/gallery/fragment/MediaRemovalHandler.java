/*
 * Completion callback for a thumbnail load keyed by a MediaKey. If the given CancellationSource is
 * still the fragment's entry for that key, it takes it out of thumbnailLoadingSources and returns
 * it to cancellationSourcePool. It then passes a non-null ThumbnailSource2 result, with the media
 * info, to the view model's thumbnail cache.
 */
package com.taltato.gallery.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaThumbnailCache;
import app.media2.ThumbnailSource2;
import app.task.CancellationSource;
import app.task.Task;

import com.taltato.gallery.lifecycle.FilmstripViewModel;
import com.taltato.gallery.lifecycle.GroupedMediaFilmstripViewModel;

public final class MediaRemovalHandler implements Function1 {
    public final MediaKey mediaKey;
    public final CancellationSource entry;
    public final MediaInfo2 mediaInfo;
    public final GroupedMediaFilmstripFragment fragment;
    public final int kind;

    public MediaRemovalHandler(GroupedMediaFilmstripFragment fragment, MediaKey mediaKey, CancellationSource entry, MediaInfo2 mediaInfo, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.mediaKey = mediaKey;
        this.entry = entry;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final Object invoke(Object o) {
        Task task = (Task) o;

        // Remove the entry only if it is still mapped to the key.
        if (!fragment.thumbnailLoadingSources.remove(mediaKey, entry)) {
            // Another entry or none is mapped to the key, so this entry is neither pooled nor
            // cached; a second call with the same entry also stops here.
            return Unit.INSTANCE;
        }


        // Re-use the entry.
        fragment.cancellationSourcePool.addLast(entry);

        // Read only after the entry is pooled; a null result ends the call with nothing cached.
        ThumbnailSource2 ts = (ThumbnailSource2) task.getResult();
        if (ts != null) {
            FilmstripViewModel viewModel = (GroupedMediaFilmstripViewModel) fragment.viewModel;
            if (viewModel != null) {
                MediaThumbnailCache mtc = viewModel.thumbnailCache;
                if (mtc != null) {
                    mtc.matches(mediaInfo, ts);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
