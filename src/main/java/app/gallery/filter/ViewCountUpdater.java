/*
 * Counts finished items of a running copy (kind 0) or move (any other kind) on the view model.
 * Each call with a finished task adds one to the copied or moved count, but only while the
 * matching in-progress flag is true.
 */
package app.gallery.filter;

import app.media2.MediaKey;
import app.property.PropertyKey;
import app.task.Task;

import com.taltato.gallery.lifecycle.MediaViewModel;

public final class ViewCountUpdater implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final MediaViewModel model;

    public ViewCountUpdater(MediaViewModel mediaViewModel, MediaKey mediaKey, int i) {
        this.kind = i;
        this.model = mediaViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Task task = (Task) obj;
                app.protobuf.Preconditions.g(task, "it");
                PropertyKey propertyKey = MediaViewModel.IS_COPYING_MEDIA;
                MediaViewModel mediaViewModel = this.model;
                // A task that finishes after the operation was reset finds the flag false, so the
                // count keeps its reset value.
                if (((Boolean) mediaViewModel.getProperty(propertyKey)).booleanValue()) {
                    PropertyKey countKey = MediaViewModel.COPIED_MEDIA_COUNT;
                    // Read, add one, write back: a count of 3 becomes 4.
                    mediaViewModel.setProperty(countKey, Integer.valueOf(((Number) mediaViewModel.getProperty(countKey)).intValue() + 1));
                }
                task.isSucceeded();
                return kotlin.Unit.INSTANCE;
            default:
                Task task2 = (Task) obj;
                app.protobuf.Preconditions.g(task2, "it");
                PropertyKey propertyKey2 = MediaViewModel.IS_MOVING_MEDIA;
                MediaViewModel mediaViewModel2 = this.model;
                // Same rule for moves: the moved count only grows while IS_MOVING_MEDIA is true.
                if (((Boolean) mediaViewModel2.getProperty(propertyKey2)).booleanValue()) {
                    PropertyKey countKey2 = MediaViewModel.MOVED_MEDIA_COUNT;
                    mediaViewModel2.setProperty(countKey2, Integer.valueOf(((Number) mediaViewModel2.getProperty(countKey2)).intValue() + 1));
                }
                task2.isSucceeded();
                return kotlin.Unit.INSTANCE;
        }
    }
}
