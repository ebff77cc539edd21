/*
 * Completion callback for a filmstrip load task that clears its bookkeeping and caches the
 * resulting thumbnail. If the cancellation source held in the ObjectRef is not cancelled, it
 * removes that source from mediaLoadTasks or thumbnailLoadTasks under the timestamp key. It then
 * returns the source to loadEntryPool. Afterwards it stores a non-null thumbnail in the view
 * model's thumbnailCache when the item is a MediaInfo2.
 */
package com.taltato.gallery.fragment;

import androidx.core.util.LongSparseArrayKt;

import app.media2.MediaInfo2;
import app.media2.ThumbnailSource2;
import com.taltato.gallery.lifecycle.FilmstripViewModel;
import app.task.CancellationSource;
import app.task.Task;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FilmstripTaskCompletionHandler implements Function1 {
    /**
     * Chooses the pending map for removal: mediaLoadTasks when true, thumbnailLoadTasks when
     * false.
     */
    public final boolean renamingEnabled;
    public final Object mediaItem;
    /**
     * The source is read through the Ref's element when invoke runs, not when this handler is
     * built, so a source swapped into the Ref later is the one checked and pooled.
     */
    public final kotlin.jvm.internal.Ref.ObjectRef entry;
    public final FilmstripViewModel viewModel;
    /**
     * Key under which the entry was stored in whichever pending map applies.
     */
    public final long timestamp;
    public final CommonFilmstripFragment fragment;

    public FilmstripTaskCompletionHandler(Object mediaItem, boolean renamingEnabled, CommonFilmstripFragment fragment, kotlin.jvm.internal.Ref.ObjectRef entry, long timestamp, FilmstripViewModel viewModel) {
        this.mediaItem = mediaItem;
        this.renamingEnabled = renamingEnabled;
        this.fragment = fragment;
        this.entry = entry;
        this.timestamp = timestamp;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        Object mediaItem = this.mediaItem;
        boolean renamingEnabled = this.renamingEnabled;
        FilmstripFragment fragment = this.fragment;
        kotlin.jvm.internal.Ref.ObjectRef entry = this.entry;
        long timestamp = this.timestamp;
        FilmstripViewModel viewModel = this.viewModel;
        Task task = (Task) obj;
        // Cancellation is judged from the Ref's source rather than the task's own token. A
        // cancelled source skips both cleanup and caching.
        if (!((CancellationSource) entry.element).cancelled) {
            // Drop the finished entry from its pending map and return it to the pool.
            if (renamingEnabled) {
                if (LongSparseArrayKt.remove(fragment.mediaLoadTasks, timestamp, entry.element)) {
                    // The entry goes back to the shared pool only when LongSparseArrayKt.remove reports it was
                    // removed, which guards against pushing it twice.
                    FilmstripFragment.loadEntryPool.push(entry.element);
                }
            } else if (LongSparseArrayKt.remove(fragment.thumbnailLoadTasks, timestamp, entry.element)) {
                FilmstripFragment.loadEntryPool.push(entry.element);
            }
            // Items of any other type get the bookkeeping only; a result is cached just for
            // MediaInfo2 items.
            if (mediaItem instanceof MediaInfo2) {
                ThumbnailSource2 thumbnail = (ThumbnailSource2) task.getResult();
                if (thumbnail != null) {
                    viewModel.thumbnailCache.put((MediaInfo2) mediaItem, thumbnail);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
