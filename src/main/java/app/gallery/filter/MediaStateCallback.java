/*
 * Task-completion callback that updates MediaViewModel properties, running one of four behaviors
 * chosen by $r8$classId. Id 0 clears IS_MEDIA_TASK_PENDING. Id 2 logs when verbose and clears
 * IS_SETTING_FAVORITE. Id 1 and any id outside 0 to 2 each add one to a progress counter, but only
 * while the matching running flag is true. Every path rejects a null Task through
 * checkParameterNotNull and returns Unit.INSTANCE.
 */
package app.gallery.filter;

import kotlin.Unit;
import app.property.ChainedPropertyRef;
import app.protobuf.Preconditions;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function1;
import app.media2.MediaKey;
import app.property.PropertyKey;
import app.task.Task;

import android.util.Log;

import com.taltato.gallery.lifecycle.MediaViewModel;

public final class MediaStateCallback implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final MediaViewModel viewModel;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        // Ids 0, 1 and 2 have explicit cases; 3 and any other value fall through to default.
        switch (this.$r8$classId) {
            case 0:
                Task task = (Task) p1;
                MediaViewModel mediaViewModel = this.viewModel;
                ChainedPropertyRef chainedPropertyRef = MediaViewModel.Companion;
                Preconditions.checkParameterNotNull(task, "it");
                mediaViewModel.setProperty(MediaViewModel.IS_MEDIA_TASK_PENDING, false);
                return Unit.INSTANCE;
            case 1:
                Task task2 = (Task) p1;
                MediaViewModel mediaViewModel2 = this.viewModel;
                ChainedPropertyRef chainedPropertyRef2 = MediaViewModel.Companion;
                Preconditions.checkParameterNotNull(task2, "it");
                // Progress only moves while a batch runs. A task that finishes after
                // IS_BATCH_TASK_RUNNING turns false leaves BATCH_TASK_PROGRESS unchanged;
                // otherwise a value of 2 becomes 3.
                if (((Boolean) mediaViewModel2.getProperty(MediaViewModel.IS_BATCH_TASK_RUNNING)).booleanValue()) {
                    PropertyKey updateViewFlagKey = MediaViewModel.BATCH_TASK_PROGRESS;
                    mediaViewModel2.setProperty(updateViewFlagKey, ((Number) mediaViewModel2.getProperty(updateViewFlagKey)).intValue() + 1);
                }
                return Unit.INSTANCE;
            case 2:
                Task task3 = (Task) p1;
                MediaViewModel mediaViewModel3 = this.viewModel;
                ChainedPropertyRef chainedPropertyRef3 = MediaViewModel.Companion;
                Preconditions.checkParameterNotNull(task3, "it");
                String str = LogConfig.TAG;
                String logTag = mediaViewModel3.getLogTag();
                // The line is printed only when LogConfig.VERBOSE is set, but the favorite flag
                // below is cleared either way.
                if (LogConfig.VERBOSE) {
                    Log.println(2, TaskUtils.galleryTag(logTag),
                            "setFavoriteOnMediaInternal, complete setting favorite state of media");
                }
                mediaViewModel3.setProperty(MediaViewModel.IS_SETTING_FAVORITE, false);
                return Unit.INSTANCE;
            default:
                Task task4 = (Task) p1;
                MediaViewModel mediaViewModel4 = this.viewModel;
                ChainedPropertyRef chainedPropertyRef4 = MediaViewModel.Companion;
                Preconditions.checkParameterNotNull(task4, "it");
                // This follows the same rule as case 1 for the update pair: MEDIA_UPDATE_PROGRESS
                // rises by one only while IS_MEDIA_UPDATE_RUNNING is true.
                if (((Boolean) mediaViewModel4.getProperty(MediaViewModel.IS_MEDIA_UPDATE_RUNNING)).booleanValue()) {
                    PropertyKey updateViewFlagKey2 = MediaViewModel.MEDIA_UPDATE_PROGRESS;
                    mediaViewModel4.setProperty(updateViewFlagKey2, ((Number) mediaViewModel4.getProperty(updateViewFlagKey2)).intValue() + 1);
                }
                task4.isSucceeded();
                return Unit.INSTANCE;
        }
    }

    /**
     * i becomes $r8$classId and picks the case in invoke.
     */
    public MediaStateCallback(MediaViewModel mediaViewModel, int i) {
        this.$r8$classId = i;
        this.viewModel = mediaViewModel;
    }

    /**
     * The id is fixed at 3, so callbacks built through this constructor always run the default
     * branch.
     */
    public MediaStateCallback(MediaViewModel mediaViewModel, MediaKey mediaKey) {
        this.$r8$classId = 3;
        this.viewModel = mediaViewModel;
    }
}
