/*
 * Each instance is bound to one view model and one media key, and invoke runs after that item's
 * task finishes. It raises the matching progress counter only while the view model's in-progress
 * flag is set, then always reports the outcome to the view model.
 */
package app.gallery.filter;

import app.property.ChainedPropertyRef;

import com.taltato.gallery.lifecycle.MediaViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.media2.MediaKey;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import app.task.Task;

/**
 * Task continuation for one media item: kind 0 counts a deletion and reports its completion; any
 * other value counts a restore and reports its completion.
 */
public final class MediaViewCallback implements Function1 {
    /**
     * 0 selects deletion; every other value, not just 1, selects restore.
     */
    public final int kind;
    public final MediaKey item;
    public final MediaViewModel viewModel;

    public MediaViewCallback(MediaViewModel mediaViewModel, MediaKey mediaKey, int i) {
        this.kind = i;
        this.viewModel = mediaViewModel;
        this.item = mediaKey;
    }

    @Override
    public final Object invoke(Object p0) {
        Task it = (Task) p0;
        switch (this.kind) {
            case 0:
                ChainedPropertyRef propertyKey = MediaViewModel.sessionHolder;
                Preconditions.checkNotNullParameter(it, "it");
                // The flag check stops a task that finishes after the operation has ended from
                // changing the counter; a count of 2 becomes 3 only while deleting is true.
                if (((Boolean) this.viewModel.getProperty(MediaViewModel.isDeletingMediaProperty)).booleanValue()) {
                    MediaViewModel mediaViewModel = this.viewModel;
                    PropertyKey propertyKey2 = MediaViewModel.deletedMediaCountProperty;
                    mediaViewModel.setProperty(propertyKey2, Integer.valueOf(((Number) mediaViewModel.getProperty(propertyKey2)).intValue() + 1));
                }
                // Runs even when the counter was skipped; a failed or cancelled task is reported
                // with isSucceeded as false.
                this.viewModel.onMediaDeletionCompleted(this.item, it.isSucceeded());
                break;
            default:
                ChainedPropertyRef propertyKey3 = MediaViewModel.sessionHolder;
                Preconditions.checkNotNullParameter(it, "it");
                if (((Boolean) this.viewModel.getProperty(MediaViewModel.isRestoringMediaProperty)).booleanValue()) {
                    MediaViewModel mediaViewModel2 = this.viewModel;
                    PropertyKey propertyKey4 = MediaViewModel.restoredMediaCountProperty;
                    mediaViewModel2.setProperty(propertyKey4, Integer.valueOf(((Number) mediaViewModel2.getProperty(propertyKey4)).intValue() + 1));
                }
                // Follows the same pattern as deletion, using the restoring flag, the restored
                // count and the restoration callback.
                this.viewModel.onMediaRestorationCompleted(this.item, it.isSucceeded());
                break;
        }
        return Unit.INSTANCE;
    }
}
