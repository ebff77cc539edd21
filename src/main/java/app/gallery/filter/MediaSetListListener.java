package app.gallery.filter;

import app.media2.MediaEvents;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.PooledRequest;
import app.protobuf.Preconditions;

import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.media.MediaManagerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Handler of the media manager's media set events for a media set list: kind 0 for added sets,
 * 1 for removed sets and 2 for updated sets.
 */
public final class MediaSetListListener implements Function2 {
    public final int kind;
    public final MediaSetListViewModel viewModel;

    public MediaSetListListener(MediaSetListViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object source, Object event) {
        MediaEvents mediaManager = (MediaEvents) source;
        PooledRequest request = (PooledRequest) event;
        Preconditions.checkNotNull(mediaManager, "<unused var>");
        Preconditions.checkNotNull(request, "e");
        MediaSetKey key = request.key;
        switch (this.kind) {
            case 0:
                this.viewModel.startTracking(key);
                break;
            case 1:
                this.viewModel.removeMediaSet(key);
                break;
            default: {
                // A tracked set is replaced by its new information; an untracked one may now
                // qualify, so tracking is tried again.
                MediaSet mediaSet = ((MediaManagerImpl) this.viewModel.getMediaManager()).getMediaSetInfo(key);
                if (mediaSet != null && this.viewModel.trackedMediaSetKeys.contains(key)) {
                    this.viewModel.onMediaSetUpdated(mediaSet);
                } else {
                    this.viewModel.startTracking(key);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
