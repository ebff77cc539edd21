/*
 * Runs as a continuation when view-model tasks finish, with the behaviour chosen by kind. Kinds 0
 * and 3 only log how the wait for the first media synchronization ended, before a set deletion or
 * a rename. MediaOperationTask attaches kind 2 to each per-media delete task, where it raises the
 * deleted-media counter; kinds 4 and above raise the renamed-media counter instead. Kind 1 ends a
 * set deletion: it logs the outcome and puts every deletion property of the view model back to its
 * idle value.
 */
package app.gallery.filter;

import android.util.Log;

import app.property.ChainedPropertyRef;

import app.collection.TaskUtils;

import com.taltato.gallery.lifecycle.MediaSetViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.property.PropertyKey;

import app.protobuf.Preconditions;

import app.lists.EmptySceneSet;

import app.task.Task;

public final class MediaSetTaskCallback2 implements Function1 {
    /**
     * Selects the branch in invoke; every value of 4 and up takes the rename-counter branch.
     */
    public final int kind;
    public final MediaSetViewModel viewModel;

    public MediaSetTaskCallback2(MediaSetViewModel mediaSetViewModel, int i) {
        this.kind = i;
        this.viewModel = mediaSetViewModel;
    }

    @Override
    public final Object invoke(Object p0) {
        // Every kind casts its argument to Task, so any other argument throws ClassCastException.
        Task it = (Task) p0;
        switch (this.kind) {
            case 0:
                ChainedPropertyRef propertyKey2 = MediaSetViewModel.sharedPreferenceKeyHelper;
                Preconditions.checkNotNullParameter(it, "it");
                if (it.isCancelled()) {
                    Log.println(5, TaskUtils.galleryTag(this.viewModel.getLogTag()), "deleteMediaSets, waiting for first media synchronization has been cancelled");
                } else {
                    Log.println(5, TaskUtils.galleryTag(this.viewModel.getLogTag()), "deleteMediaSets, first media synchronization completed");
                }
                break;
            case 1:
                ChainedPropertyRef propertyKey3 = MediaSetViewModel.sharedPreferenceKeyHelper;
                Preconditions.checkNotNullParameter(it, "task");
                // Success is checked first, then cancellation; any other state is treated as
                // failure and logged at error priority 6.
                if (it.isSucceeded()) {
                    Log.println(5, TaskUtils.galleryTag(this.viewModel.getLogTag()), "deleteMediaSets, complete deleting media sets");
                } else if (it.isCancelled()) {
                    Log.println(5, TaskUtils.galleryTag(this.viewModel.getLogTag()), "deleteMediaSets, deleting media sets has been cancelled");
                } else {
                    Log.println(6, TaskUtils.galleryTag(this.viewModel.getLogTag()), "deleteMediaSets, failed to delete media sets");
                }
                // The reset runs whatever the outcome, so a failed or cancelled deletion ends in
                // the same idle state as a successful one: no subscription, both flags false, both
                // counters 0 and an empty key set.
                this.viewModel.deletingMediaSetsSubscription = null;
                MediaSetViewModel mediaSetViewModel = this.viewModel;
                PropertyKey propertyKey4 = MediaSetViewModel.isDeletingMediaSetsKey;
                Boolean bool = Boolean.FALSE;
                mediaSetViewModel.setProperty(propertyKey4, bool);
                this.viewModel.setProperty(MediaSetViewModel.isCancellingMediaSetsDeletionKey, bool);
                this.viewModel.setProperty(MediaSetViewModel.deletedMediaCountInDeletingMediaSetsKey, 0);
                this.viewModel.setProperty(MediaSetViewModel.totalDeletingMediaCountInDeletingMediaSetsKey, 0);
                this.viewModel.setProperty(MediaSetViewModel.deletingMediaSetKeysKey, EmptySceneSet.INSTANCE);
                break;
            case 2:
                ChainedPropertyRef propertyKey5 = MediaSetViewModel.sharedPreferenceKeyHelper;
                Preconditions.checkNotNullParameter(it, "it");
                // Cancelled tasks are not counted. Neither are tasks that finish after the
                // deleting flag is cleared, for example after kind 1 has reset it.
                if (((!it.isCancelled()) && ((Boolean) this.viewModel.getProperty(MediaSetViewModel.isDeletingMediaSetsKey)).booleanValue()) == true) {
                    MediaSetViewModel mediaSetViewModel2 = this.viewModel;
                    PropertyKey propertyKey6 = MediaSetViewModel.deletedMediaCountInDeletingMediaSetsKey;
                    // A read followed by a write of the same property: a count of 4 becomes 5.
                    mediaSetViewModel2.setProperty(propertyKey6, Integer.valueOf(((Number) mediaSetViewModel2.getProperty(propertyKey6)).intValue() + 1));
                }
                break;
            case 3:
                ChainedPropertyRef propertyKey7 = MediaSetViewModel.sharedPreferenceKeyHelper;
                Preconditions.checkNotNullParameter(it, "it");
                if (it.isCancelled()) {
                    Log.println(5, TaskUtils.galleryTag(this.viewModel.getLogTag()), "renameMediaSet, waiting for first media synchronization has been cancelled");
                } else {
                    Log.println(5, TaskUtils.galleryTag(this.viewModel.getLogTag()), "renameMediaSet, first media synchronization completed");
                }
                break;
            default:
                ChainedPropertyRef propertyKey8 = MediaSetViewModel.sharedPreferenceKeyHelper;
                Preconditions.checkNotNullParameter(it, "it");
                // A task is counted only when isCompleted is true and the renaming flag is still
                // set; a count of 2 then becomes 3.
                if ((it.isCompleted() && ((Boolean) this.viewModel.getProperty(MediaSetViewModel.isRenamingMediaSetKey)).booleanValue()) == true) {
                    MediaSetViewModel mediaSetViewModel3 = this.viewModel;
                    PropertyKey propertyKey9 = MediaSetViewModel.renamedMediaCountInRenamingMediaSetKey;
                    mediaSetViewModel3.setProperty(propertyKey9, Integer.valueOf(((Number) mediaSetViewModel3.getProperty(propertyKey9)).intValue() + 1));
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
