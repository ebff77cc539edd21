/*
 * Tracks the completed and total counts of a running media operation and posts two scheduled
 * updaters whenever either count changes. Subclasses supply the text through getMessage. The
 * setters keep completed between 0 and total. The updaters exist only after onCreateDialog has
 * built them, so earlier changes are stored but nothing is posted. Both counts survive recreation
 * through the saved bundle, with the total restored first.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.os.Bundle;

import app.task.ScheduledRunnable;

public abstract class MediaOperationProgressDialogFragment extends ProgressDialogFragment {

    /**
     * Number of finished items; the setters keep it between 0 and totalCount.
     */
    public int completedCount;
    public ScheduledRunnable completedUpdater;
    public int totalCount;
    public ScheduledRunnable totalUpdater;

    public abstract String getMessage();

    // region Setters
    public final void setCompletedCount(int value) {
        // An unchanged value returns before the range check, so nothing is posted and no exception
        // is thrown.
        if (this.completedCount == value)
            return;
        if (value < 0)
            throw new IllegalArgumentException();
        // Values above the total are clamped: with totalCount 10, setCompletedCount(15) stores 10,
        // and with totalCount 0 completed stays 0.
        this.completedCount = Math.min(this.totalCount, value);
        // Both updaters are posted even though only completed changed; they are null until
        // onCreateDialog runs.
        if (this.completedUpdater != null)
            this.completedUpdater.postIfAbsent(0L);
        if (this.totalUpdater != null)
            this.totalUpdater.postIfAbsent(0L);
    }

    public final void setTotalCount(int value) {
        if (this.totalCount == value)
            return;
        if (value < 0)
            throw new IllegalArgumentException();
        this.totalCount = value;
        // Shrinking the total pulls completed down with it: completed 8 and a new total of 5 give
        // completed 5. Raising the total leaves completed as it is, so setCompletedCount returns
        // early.
        this.setCompletedCount(Math.min(value, this.completedCount));
        if (this.completedUpdater != null)
            this.completedUpdater.postIfAbsent(0L);
        if (this.totalUpdater != null)
            this.totalUpdater.postIfAbsent(0L);
    }
    // endregion Setters

    // region Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The total is restored before completed, so completed is clamped against the saved
            // total and keeps its saved value.
            this.setTotalCount(savedInstanceState.getInt("total_media_count", this.totalCount));
            this.setCompletedCount(savedInstanceState.getInt("completed_media_count", this.completedCount));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones onCreate reads.
        savedInstanceState.putInt("completed_media_count", this.completedCount);
        savedInstanceState.putInt("total_media_count", this.totalCount);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // New updaters, built with modes 0 and 1, are created each time the dialog is built, and
        // each is posted once right away.
        ScheduledRunnable completedUpdater = new ScheduledRunnable(this,
                new MediaOperationProgressRunnable(this, 0));
        completedUpdater.postIfAbsent(0L);
        this.completedUpdater = completedUpdater;
        ScheduledRunnable totalUpdater = new ScheduledRunnable(this,
                new MediaOperationProgressRunnable(this, 1));
        totalUpdater.postIfAbsent(0L);
        this.totalUpdater = totalUpdater;
        // The updater fields are assigned before the superclass builds the dialog.
        return super.onCreateDialog(savedInstanceState);
    }
    // endregion Overrides
}
