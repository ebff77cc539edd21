/*
 * Runs when a copy (kind 0) or a move (any other kind) of media finishes, and is given the
 * finished task. It empties the shared pending set, drops the model's operation token, and resets
 * the model's in-progress flag, cancelled flag and both counters to their idle values. The two
 * branches mirror each other, one touching the copy properties and the other the move properties.
 */
package app.gallery.filter;

import app.task.Task;

import com.taltato.gallery.lifecycle.MediaViewModel;

import java.util.HashSet;

public final class TransferCompleteCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final MediaViewModel model;
    /**
     * This set is shared with whoever created the callback. It is cleared rather than replaced, so
     * every holder of the same set sees it empty.
     */
    public final HashSet pending;

    public TransferCompleteCallback(MediaViewModel mediaViewModel, HashSet hashSet, int i) {
        this.kind = i;
        this.model = mediaViewModel;
        this.pending = hashSet;
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        HashSet hashSet = this.pending;
        MediaViewModel mediaViewModel = this.model;
        switch (this.kind) {
            case 0:
                Task task = (Task) obj;
                app.protobuf.Preconditions.g(task, "it");
                MediaViewModel mediaViewModel2 = mediaViewModel;
                app.util.StringFormatter.log(mediaViewModel2, 5, "copyMediaInternal, complete copying media");
                hashSet.clear();
                // Setting copyToken to null drops the token of the copy that just ended; the move
                // branch clears favoriteToken instead.
                mediaViewModel2.copyToken = null;
                mediaViewModel2.setProperty(MediaViewModel.IS_COPYING_MEDIA, Boolean.FALSE);
                mediaViewModel2.setProperty(MediaViewModel.IS_COPY_CANCELLED, Boolean.FALSE);
                // Both counters go back to 0, so progress shown for a later copy starts from zero.
                mediaViewModel2.setProperty(MediaViewModel.COPIED_MEDIA_COUNT, 0);
                mediaViewModel2.setProperty(MediaViewModel.TOTAL_COPYING_MEDIA_COUNT, 0);
                return unit;
            default:
                Task task2 = (Task) obj;
                app.protobuf.Preconditions.g(task2, "it");
                MediaViewModel mediaViewModel3 = mediaViewModel;
                app.util.StringFormatter.log(mediaViewModel3, 5, "moveMediaInternal, complete moving media");
                hashSet.clear();
                mediaViewModel3.favoriteToken = null;
                mediaViewModel3.setProperty(MediaViewModel.IS_MOVING_MEDIA, Boolean.FALSE);
                mediaViewModel3.setProperty(MediaViewModel.IS_MOVE_CANCELLED, Boolean.FALSE);
                // As in the copy branch, the moved and total counts return to 0 for the next move.
                mediaViewModel3.setProperty(MediaViewModel.MOVED_MEDIA_COUNT, 0);
                mediaViewModel3.setProperty(MediaViewModel.TOTAL_MOVING_MEDIA_COUNT, 0);
                return unit;
        }
    }
}
