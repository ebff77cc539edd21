/*
 * Runs when a thumbnail-loading task finishes for one media item. If the task was not cancelled,
 * it first checks whether the fragment still records the captured cancellation source for the
 * item, and if so pushes that source onto the fragment class's shared pending stack. It then
 * stores any returned thumbnail in the view model's cache under the item. Both type values run the
 * same steps and return Unit.
 */
package com.taltato.gallery.fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.media2.MediaInfo2;
import app.media2.ThumbnailSource2;
import app.task.CancellationSource;
import app.task.Task;
import app.protobuf.LongSparseArrayUtil;

import com.taltato.gallery.lifecycle.MediaSetGridViewModel;

public final class MediaSetGridCallback3 implements Function1 {
    // Selects which of the bundled callbacks this instance runs.
    public final int type;
    public final MediaSetGridFragment fragment;
    public final MediaInfo2 mediaKey;
    public final CancellationSource selection;
    public final MediaSetGridViewModel model;

    public MediaSetGridCallback3(MediaSetGridFragment fragment, MediaInfo2 mediaKey, CancellationSource selection, MediaSetGridViewModel model, int type) {
        this.type = type;
        this.fragment = fragment;
        this.mediaKey = mediaKey;
        this.selection = selection;
        this.model = model;
    }
    
    @Override
    public final Object invoke(Object result) {
        switch (type) {
            case 0: {
                MediaSetGridFragment fragment = this.fragment;
                MediaInfo2 mediaKey = this.mediaKey;
                CancellationSource selection = this.selection;
                MediaSetGridViewModel model = this.model;
                Task t = (Task) result;
                // A cancelled task changes nothing: neither the pending stack nor the cache is
                // touched.
                if (!t.cancellationToken.cancelled) {
                    fragment.getLogTag();
                    // The source is pushed only if dataSourceTokens still holds this exact source
                    // under the key from mediaKey.getSize(). A different source stored under that
                    // key, or no entry at all, leaves the stack alone.
                    if (LongSparseArrayUtil.containsKeyValue(fragment.dataSourceTokens, mediaKey.getSize(), selection)) {
                        MediaSetGridFragment.pendingStack.push(selection);
                    }
                    ThumbnailSource2 thumbnailSource = (ThumbnailSource2) t.getResult();
                    // A null result leaves any earlier cache entry for the item in place.
                    if (thumbnailSource != null) {
                        model.thumbnailCache.put(mediaKey, thumbnailSource);
                    }
                }
                return Unit.INSTANCE;
            }
            default: {
                MediaSetGridFragment fragment = this.fragment;
                MediaInfo2 mediaKey = this.mediaKey;
                CancellationSource selection = this.selection;
                MediaSetGridViewModel model = this.model;
                Task t = (Task) result;
                if (!t.cancellationToken.cancelled) {
                    fragment.getLogTag();
                    if (LongSparseArrayUtil.containsKeyValue(fragment.dataSourceTokens, mediaKey.getSize(), selection)) {
                        MediaSetGridFragment.pendingStack.push(selection);
                    }
                    ThumbnailSource2 thumbnailSource = (ThumbnailSource2) t.getResult();
                    if (thumbnailSource != null) {
                        model.thumbnailCache.put(mediaKey, thumbnailSource);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
