/*
 * Task-completion callback for a MediaViewModel hide operation, with two behaviors chosen by
 * $r8$classId. A nonzero id counts one more processed item for each finished task, but only while
 * the boolean at hiddenFlagKey is true. Id 0 ends the operation: it logs, drops hideToken, sets
 * the flag and IS_MEDIA_OPERATION_RUNNING to false and zeroes both media counters. Both paths
 * reject a null Task and return Unit.INSTANCE.
 */
package app.gallery.filter;

import app.util.StringFormatter;

import kotlin.Unit;
import app.property.ChainedPropertyRef;
import app.protobuf.Preconditions;
import app.collection.LogConfig;
import kotlin.jvm.functions.Function1;
import app.property.PropertyKey;
import app.task.Task;

import com.taltato.gallery.lifecycle.MediaViewModel;

public final class MediaHiddenCallback implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final MediaViewModel viewModel;
    public final PropertyKey hiddenFlagKey;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object p1) {
        Unit unit;
        // Any nonzero id takes this per-task step; only id 0 reaches the finishing branch.
        if (this.$r8$classId != 0) {
            Task task = (Task) p1;
            MediaViewModel mediaViewModel = this.viewModel;
            PropertyKey propertyKey = this.hiddenFlagKey;
            ChainedPropertyRef chainedPropertyRef = MediaViewModel.Companion;
            Preconditions.checkParameterNotNull(task, "it");
            // The count only advances while the flag reads true, so tasks that finish after id 0
            // has reset it leave PROCESSED_MEDIA_COUNT at 0. Example: count 4 with flag true
            // becomes 5.
            if (((Boolean) mediaViewModel.getProperty(propertyKey)).booleanValue()) {
                PropertyKey updateViewFlagKey = MediaViewModel.PROCESSED_MEDIA_COUNT;
                mediaViewModel.setProperty(updateViewFlagKey, ((Number) mediaViewModel.getProperty(updateViewFlagKey)).intValue() + 1);
            }
            unit = Unit.INSTANCE;
        } else {
            Task task2 = (Task) p1;
            MediaViewModel mediaViewModel2 = this.viewModel;
            PropertyKey propertyKey2 = this.hiddenFlagKey;
            ChainedPropertyRef chainedPropertyRef2 = MediaViewModel.Companion;
            Preconditions.checkParameterNotNull(task2, "it");
            String str = LogConfig.TAG;
            StringFormatter.log(mediaViewModel2, 3, "setDrareViaInternal, complete setting hidden media");
            // The resets return the flags to false and both counters to 0 in a single call.
            mediaViewModel2.hideToken = null;
            mediaViewModel2.setProperty(propertyKey2, false);
            mediaViewModel2.setProperty(MediaViewModel.IS_MEDIA_OPERATION_RUNNING, false);
            mediaViewModel2.setProperty(MediaViewModel.PROCESSED_MEDIA_COUNT, 0);
            mediaViewModel2.setProperty(MediaViewModel.TARGET_MEDIA_COUNT, 0);
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    /**
     * i is stored as $r8$classId: 0 selects the finishing branch in invoke, and any other value
     * selects the counting branch.
     */
    public MediaHiddenCallback(MediaViewModel mediaViewModel, PropertyKey propertyKey, int i) {
        this.$r8$classId = i;
        this.viewModel = mediaViewModel;
        this.hiddenFlagKey = propertyKey;
    }
}
