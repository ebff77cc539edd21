/*
 * Continuation for the thumbnail decodes of ThumbnailLoadTask, with two behaviours picked by
 * variant. Variant 0 handles the first decode and variant 1 handles the follow-up decode that
 * variant 0 can start. A result is delivered to the task's callback only while the token is
 * uncancelled. The token leaves the holder's pendingLoads when its load ends. It returns to the
 * shared cancellationPool only when the load ends uncancelled and without a throw. During a
 * follow-up decode the token stays registered, so cancelPending can still cancel it.
 */
package app.gallery.ui;

import app.media2.MediaFilter;
import app.media2.MediaKeyIds;
import app.media2.MediaSetState;
import app.media2.ThumbnailFactory;
import app.media2.ThumbnailSource2;
import app.task.Task;

import app.protobuf.Preconditions;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import com.taltato.gallery.media.ThumbnailManagerImpl;

import java.util.HashMap;

public final class ThumbnailResultCallback implements Function1 {
    /**
     * Either 0 or 1, fixed by whichever constructor ran. The two constructors differ only in
     * argument order.
     */
    public final int variant;
    public final ThumbnailViewHolder holder;
    public final ThumbnailLoadTask request;

    public ThumbnailResultCallback(ThumbnailLoadTask thumbnailLoadTask, ThumbnailViewHolder thumbnailViewHolder) {
        this.variant = 0;
        this.request = thumbnailLoadTask;
        this.holder = thumbnailViewHolder;
    }

    public ThumbnailResultCallback(ThumbnailViewHolder thumbnailViewHolder, ThumbnailLoadTask thumbnailLoadTask) {
        this.variant = 1;
        this.holder = thumbnailViewHolder;
        this.request = thumbnailLoadTask;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        int variant = this.variant;
        ThumbnailLoadTask thumbnailLoadTask = this.request;
        ThumbnailViewHolder thumbnailViewHolder = this.holder;
        switch (variant) {
            case 0:
                Task task = (Task) argument;
                Preconditions.checkParameter(task, "task");
                // A cancelled token is dropped from the map but not pooled, and nothing is
                // delivered.
                if (thumbnailLoadTask.cancellationToken.cancelled) {
                    HashMap hashMap = thumbnailViewHolder.pendingLoads;
                    if (hashMap != null) {
                        hashMap.remove(thumbnailLoadTask.cancellationToken);
                    }
                } else {
                    ThumbnailSource2 thumbnailSource2 = (ThumbnailSource2) task.getResult();
                    if (thumbnailSource2 != null) {
                        try {
                            // A result of the requested size ends the load. It is deregistered and
                            // pooled before the filter and the callback run.
                            if (thumbnailSource2.getSource() == thumbnailLoadTask.size) {
                                HashMap hashMap2 = thumbnailViewHolder.pendingLoads;
                                if (hashMap2 != null) {
                                    hashMap2.remove(thumbnailLoadTask.cancellationToken);
                                }
                                ThumbnailViewHolder.cancellationPool.addLast(thumbnailLoadTask.cancellationToken);
                                ThumbnailFactory thumbnailFactorySourceForSize = thumbnailViewHolder.sourceForSize(thumbnailSource2.getSource());
                                // The factory for the result's size receives the result only if it
                                // is a MediaFilter.
                                MediaFilter mediaFilter = thumbnailFactorySourceForSize instanceof MediaFilter ? (MediaFilter) thumbnailFactorySourceForSize : null;
                                if (mediaFilter != null) {
                                    mediaFilter.matches(thumbnailLoadTask.mediaInfo, thumbnailSource2);
                                }
                                thumbnailLoadTask.callback.invoke(thumbnailSource2);
                            } else if (((Boolean) thumbnailLoadTask.callback.invoke(thumbnailSource2)).booleanValue()) {
                                // a smaller thumbnail was accepted; continue decoding the requested size
                                MediaSetState mediaSetState = (MediaSetState) thumbnailViewHolder.thumbnailManager.getValue();
                                // The follow-up decode reuses the same token and passes only keyA.
                                // Its result comes back to a variant 1 callback.
                                MediaSetState.FlagsHolder.getClass();
                                ((ThumbnailManagerImpl) mediaSetState).decodeThumbnailAsync(thumbnailLoadTask.mediaInfo, thumbnailLoadTask.size, 1, thumbnailLoadTask.cancellationToken, MediaKeyIds.keyA).addContinuation(new ThumbnailResultCallback(thumbnailViewHolder, thumbnailLoadTask));
                            } else {
                                // The callback refused the other-size thumbnail, so no follow-up
                                // runs and the load ends here.
                                HashMap hashMap3 = thumbnailViewHolder.pendingLoads;
                                if (hashMap3 != null) {
                                    hashMap3.remove(thumbnailLoadTask.cancellationToken);
                                }
                                ThumbnailViewHolder.cancellationPool.addLast(thumbnailLoadTask.cancellationToken);
                            }
                        } catch (Throwable throwable) {
                            // On any throw the token is deregistered but not pooled, and the
                            // throwable is rethrown.
                            HashMap hashMap4 = thumbnailViewHolder.pendingLoads;
                            if (hashMap4 != null) {
                                hashMap4.remove(thumbnailLoadTask.cancellationToken);
                            }
                            throw throwable;
                        }
                    } else {
                        // A null result ends the load with nothing delivered.
                        HashMap hashMap5 = thumbnailViewHolder.pendingLoads;
                        if (hashMap5 != null) {
                            hashMap5.remove(thumbnailLoadTask.cancellationToken);
                        }
                        ThumbnailViewHolder.cancellationPool.addLast(thumbnailLoadTask.cancellationToken);
                    }
                }
                return Unit.INSTANCE;
            default:
                Task task2 = (Task) argument;
                Preconditions.checkParameter(task2, "task");
                // The follow-up ends the load in every case, so the token is removed before the
                // cancellation check.
                HashMap hashMap6 = thumbnailViewHolder.pendingLoads;
                if (hashMap6 != null) {
                    hashMap6.remove(thumbnailLoadTask.cancellationToken);
                }
                if (!thumbnailLoadTask.cancellationToken.cancelled) {
                    // The token is pooled before delivery. A null result still pools it but
                    // delivers nothing.
                    ThumbnailViewHolder.cancellationPool.addLast(thumbnailLoadTask.cancellationToken);
                    ThumbnailSource2 thumbnailSource22 = (ThumbnailSource2) task2.getResult();
                    if (thumbnailSource22 != null) {
                        ThumbnailFactory thumbnailFactorySourceForSize2 = thumbnailViewHolder.sourceForSize(thumbnailSource22.getSource());
                        MediaFilter mediaFilter2 = thumbnailFactorySourceForSize2 instanceof MediaFilter ? (MediaFilter) thumbnailFactorySourceForSize2 : null;
                        if (mediaFilter2 != null) {
                            mediaFilter2.matches(thumbnailLoadTask.mediaInfo, thumbnailSource22);
                        }
                        thumbnailLoadTask.callback.invoke(thumbnailSource22);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
