/*
 * Completion callback for a preview thumbnail load started by a filmstrip fragment. When the
 * finished task was not cancelled, it removes the load's cancellation entry from the fragment's
 * previewLoadTasks map, keyed by the media item's size. It then returns that entry to the shared
 * previewEntryPool and stores a non-null result in the view model's previewThumbnails cache. The
 * steps are the same whichever kind was given. A cancelled task leaves the map, the pool and the
 * cache untouched.
 */
package com.taltato.gallery.fragment;

import androidx.core.util.LongSparseArrayKt;

import app.media2.MediaInfo2;
import app.media2.ThumbnailSource2;
import com.taltato.gallery.lifecycle.CommonFilmstripViewModel;
import app.task.CancellationSource;
import app.task.Task;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FilmstripItemCallback implements Function1 {

    public final int kind;
    public final CommonFilmstripFragment fragment;
    public final MediaInfo2 mediaItem;
    /**
     * Cancellation entry registered for this load. It is removed from previewLoadTasks and
     * recycled into the pool when the load completes.
     */
    public final CancellationSource entry;
    public final CommonFilmstripViewModel viewModel;

    public FilmstripItemCallback(CommonFilmstripFragment commonFilmstripFragment, MediaInfo2 mediaInfo2, CancellationSource cancellationSource, CommonFilmstripViewModel commonFilmstripViewModel, int i) {
        this.kind = i;
        this.fragment = commonFilmstripFragment;
        this.mediaItem = mediaInfo2;
        this.entry = cancellationSource;
        this.viewModel = commonFilmstripViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    CommonFilmstripFragment fragment = this.fragment;
                    MediaInfo2 mediaItem = this.mediaItem;
                    CancellationSource entry = this.entry;
                    CommonFilmstripViewModel viewModel = this.viewModel;
                    Task task = (Task) obj;
                    // A cancelled task is skipped entirely: its entry stays where it is, nothing
                    // is pooled and no thumbnail is cached.
                    if (!task.cancellationToken.cancelled) {
                        fragment.getLogName();
                        // LongSparseArrayKt.remove deletes the mapping only if the key maps to
                        // this exact entry, and it reports whether it did. Pushing only on true
                        // keeps an entry from entering the pool twice. It also leaves alone a
                        // different entry stored later under the same size key.
                        if (LongSparseArrayKt.remove(fragment.previewLoadTasks, mediaItem.getSize(), entry)) {
                            CommonFilmstripFragment.previewEntryPool.push(entry);
                        }
                        ThumbnailSource2 thumbnail = (ThumbnailSource2) task.getResult();
                        // A null result stores nothing, so the cache keeps whatever it already
                        // held for this item.
                        if (thumbnail != null) {
                            viewModel.previewThumbnails.put(mediaItem, thumbnail);
                        }
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    CommonFilmstripFragment fragment = this.fragment;
                    MediaInfo2 mediaItem = this.mediaItem;
                    CancellationSource entry = this.entry;
                    CommonFilmstripViewModel viewModel = this.viewModel;
                    Task task = (Task) obj;
                    if (!task.cancellationToken.cancelled) {
                        fragment.getLogName();
                        // Same guarded removal and pooling as the first branch, with the size
                        // again used as the key.
                        if (LongSparseArrayKt.remove(fragment.previewLoadTasks, mediaItem.getSize(), entry)) {
                            CommonFilmstripFragment.previewEntryPool.push(entry);
                        }
                        ThumbnailSource2 thumbnail = (ThumbnailSource2) task.getResult();
                        if (thumbnail != null) {
                            viewModel.previewThumbnails.put(mediaItem, thumbnail);
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
