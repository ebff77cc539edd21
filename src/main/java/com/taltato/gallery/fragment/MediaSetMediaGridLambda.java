/*
 * Property-change handler for a media-set grid fragment. It takes four arguments: the object whose
 * property changed, the property key and two values, and the constructor index picks one of twenty
 * branches. Most branches ignore the third value and act on the fourth. They refresh the view
 * state, push completed or total counts into the primary or secondary progress dialog, schedule or
 * dismiss those dialogs, start a one-time media-set check, build the thumbnail bar, or enable menu
 * items. The last branch reacts to an entry activity's view-mode change by closing the filmstrip
 * when the old mode was the media-set filmstrip.
 */
package com.taltato.gallery.fragment;

import android.view.MenuItem;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;

import app.entry.callbacks.ViewMode;
import app.media2.MediaSet;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;
import app.gallery.filter.ViewMode2;

public final class MediaSetMediaGridLambda implements kotlin.jvm.functions.Function4 {
    /**
     * Selects the branch in invoke. Values 0 to 18 have their own case, and every other value
     * reaches the view-mode branch.
     */
    public final int caseIndex;
    public final MediaSetMediaGridFragment fragment;

    public MediaSetMediaGridLambda(MediaSetMediaGridFragment fragment, int i) {
        this.caseIndex = i;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MediaSetMediaGridFragment mediaSetMediaGridFragment = this.fragment;
        // Every case returns the shared unit value kotlin.Unit.INSTANCE; callers get no per-case result.
        switch (this.caseIndex) {
            case 0:
                // Cases 0, 12, 13, 14, 15, 17 and 18 share this shape: both values are only cast,
                // so any change just triggers updateViewState(false), whatever the two values are.
                SelectableMediaListViewModel model = (SelectableMediaListViewModel) obj;
                PropertyKey property = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property, "<unused var>");
                mediaSetMediaGridFragment.updateViewState(false);
                return unit;
            case 1:
                MediaViewModel model2 = (MediaViewModel) obj;
                PropertyKey property2 = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                // Only the fourth value, the count, is used, and it goes to the primary dialog.
                // Cases 7, 8 and 9 do the same for the completed count on the secondary dialog and
                // the total count on the primary and secondary dialogs.
                int intValue = ((Integer) obj4).intValue();
                PropertyKey propertyKey2 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property2, "<unused var>");
                MediaOperationProgressDialogFragment mediaOperationProgressDialogFragment = mediaSetMediaGridFragment.primaryDialog;
                if (mediaOperationProgressDialogFragment != null) {
                    // When no primary dialog is held, the count is dropped.
                    mediaOperationProgressDialogFragment.setCompletedCount(intValue);
                }
                return unit;
            case 2:
                MediaViewModel model3 = (MediaViewModel) obj;
                PropertyKey property3 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey3 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property3, "<unused var>");
                // True schedules the primary dialog's task. False cancels that task and dismisses
                // the held primary dialog.
                if (booleanValue) {
                    if (mediaSetMediaGridFragment.primaryDismissTask == null) {
                        // Built lazily with updater index 5 and then reused. Case 5 mirrors this
                        // for the secondary dialog with updater index 4.
                        mediaSetMediaGridFragment.primaryDismissTask = new ScheduledRunnable(new MediaSetMediaGridUpdater(mediaSetMediaGridFragment, 5));
                    }
                    ScheduledRunnable scheduledRunnable = mediaSetMediaGridFragment.primaryDismissTask;
                    app.protobuf.Preconditions.d(scheduledRunnable);
                    // Example: a true value followed by false before the posted task runs cancels
                    // that task and clears primaryDialog to null.
                    scheduledRunnable.postIfAbsent(300L);
                } else {
                    ScheduledRunnable scheduledRunnable2 = mediaSetMediaGridFragment.primaryDismissTask;
                    if (scheduledRunnable2 != null) {
                        scheduledRunnable2.cancel();
                    }
                    DialogFragment dialogFragment = mediaSetMediaGridFragment.primaryDialog;
                    if (dialogFragment != null) {
                        // The dialog is dismissed silently and then dropped, so later count
                        // updates in cases 1 and 8 find null and do nothing.
                        dialogFragment.dismissSilently();
                    }
                    mediaSetMediaGridFragment.primaryDialog = null;
                }
                return unit;
            case 3:
                MediaViewModel model4 = (MediaViewModel) obj;
                PropertyKey property4 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue2 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey4 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property4, "<unused var>");
                // The pending flag blocks repeat checks: once it is set here, later true values do
                // nothing while it stays set.
                if (booleanValue2 && !mediaSetMediaGridFragment.pendingMediaSetCheck) {
                    MediaSet mediaSet = (MediaSet) mediaSetMediaGridFragment.getPropertyValue(MediaSetMediaGridFragment.MEDIA_SET);
                    // A missing or virtual media set skips the check and leaves the flag unset, so
                    // a later true value can try again.
                    if (mediaSet != null && !mediaSet.isVirtual()) {
                        mediaSetMediaGridFragment.pendingMediaSetCheck = true;
                        ScheduledRunnable.tryPostNow(mediaSetMediaGridFragment.mediaSetCheckTask);
                    }
                }
                return unit;
            case 4:
                MediaSetMediaGridViewModel model5 = (MediaSetMediaGridViewModel) obj;
                PropertyKey property5 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue3 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey5 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property5, "<unused var>");
                // Cases 4 and 6 are identical: on true, the thumbnail bar is built only if none
                // exists yet.
                if (booleanValue3 && mediaSetMediaGridFragment.thumbnailBar == null) {
                    mediaSetMediaGridFragment.createThumbnailBar();
                    // createThumbnailBar may leave the field null, and setup then stops. Otherwise
                    // the bar is shown, initialised and given the current grid view mode, in that
                    // order.
                    if (mediaSetMediaGridFragment.thumbnailBar != null) {
                        mediaSetMediaGridFragment.showThumbnailBar();
                        mediaSetMediaGridFragment.initThumbnailBar();
                        mediaSetMediaGridFragment.applyViewMode((ViewMode2) mediaSetMediaGridFragment.getPropertyValue(MediaGridFragment.viewModeKey));
                    }
                }
                return unit;
            case 5:
                MediaViewModel model6 = (MediaViewModel) obj;
                PropertyKey property6 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                // Same scheduling as case 2, but with the secondary dialog and its own task field,
                // so the primary and secondary tasks are tracked separately.
                boolean booleanValue4 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey6 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property6, "<unused var>");
                if (booleanValue4) {
                    if (mediaSetMediaGridFragment.secondaryDismissTask == null) {
                        mediaSetMediaGridFragment.secondaryDismissTask = new ScheduledRunnable(new MediaSetMediaGridUpdater(mediaSetMediaGridFragment, 4));
                    }
                    ScheduledRunnable scheduledRunnable3 = mediaSetMediaGridFragment.secondaryDismissTask;
                    app.protobuf.Preconditions.d(scheduledRunnable3);
                    scheduledRunnable3.postIfAbsent(300L);
                } else {
                    ScheduledRunnable scheduledRunnable4 = mediaSetMediaGridFragment.secondaryDismissTask;
                    if (scheduledRunnable4 != null) {
                        scheduledRunnable4.cancel();
                    }
                    DialogFragment dialogFragment2 = mediaSetMediaGridFragment.secondaryDialog;
                    if (dialogFragment2 != null) {
                        dialogFragment2.dismissSilently();
                    }
                    // Clearing the field makes later secondary count updates in cases 7 and 9 do
                    // nothing.
                    mediaSetMediaGridFragment.secondaryDialog = null;
                }
                return unit;
            case 6:
                MediaSetMediaGridViewModel model7 = (MediaSetMediaGridViewModel) obj;
                PropertyKey property7 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue5 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey7 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property7, "<unused var>");
                if (booleanValue5 && mediaSetMediaGridFragment.thumbnailBar == null) {
                    mediaSetMediaGridFragment.createThumbnailBar();
                    if (mediaSetMediaGridFragment.thumbnailBar != null) {
                        mediaSetMediaGridFragment.showThumbnailBar();
                        mediaSetMediaGridFragment.initThumbnailBar();
                        mediaSetMediaGridFragment.applyViewMode((ViewMode2) mediaSetMediaGridFragment.getPropertyValue(MediaGridFragment.viewModeKey));
                    }
                }
                return unit;
            case 7:
                MediaViewModel model8 = (MediaViewModel) obj;
                PropertyKey property8 = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                int intValue2 = ((Integer) obj4).intValue();
                PropertyKey propertyKey8 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property8, "<unused var>");
                MediaOperationProgressDialogFragment mediaOperationProgressDialogFragment2 = mediaSetMediaGridFragment.secondaryDialog;
                if (mediaOperationProgressDialogFragment2 != null) {
                    mediaOperationProgressDialogFragment2.setCompletedCount(intValue2);
                }
                return unit;
            case 8:
                MediaViewModel model9 = (MediaViewModel) obj;
                PropertyKey property9 = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                // Total count for the primary dialog, which pairs with the completed count from
                // case 1.
                int intValue3 = ((Integer) obj4).intValue();
                PropertyKey propertyKey9 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property9, "<unused var>");
                MediaOperationProgressDialogFragment mediaOperationProgressDialogFragment3 = mediaSetMediaGridFragment.primaryDialog;
                if (mediaOperationProgressDialogFragment3 != null) {
                    mediaOperationProgressDialogFragment3.setTotalCount(intValue3);
                }
                return unit;
            case 9:
                MediaViewModel model10 = (MediaViewModel) obj;
                PropertyKey property10 = (PropertyKey) obj2;
                ((Integer) obj3).getClass();
                int intValue4 = ((Integer) obj4).intValue();
                PropertyKey propertyKey10 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property10, "<unused var>");
                MediaOperationProgressDialogFragment mediaOperationProgressDialogFragment4 = mediaSetMediaGridFragment.secondaryDialog;
                if (mediaOperationProgressDialogFragment4 != null) {
                    mediaOperationProgressDialogFragment4.setTotalCount(intValue4);
                }
                return unit;
            case 10:
                MediaSetMediaGridViewModel model11 = (MediaSetMediaGridViewModel) obj;
                PropertyKey property11 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue6 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey11 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property11, "<unused var>");
                // Cases 10, 11 and 16 copy the new boolean into the enabled state of the
                // selection, restore and move menu items. A null item is skipped.
                MenuItem menuItem = mediaSetMediaGridFragment.selectionMenuItem;
                if (menuItem != null) {
                    menuItem.setEnabled(booleanValue6);
                }
                return unit;
            case 11:
                MediaSetMediaGridViewModel model12 = (MediaSetMediaGridViewModel) obj;
                PropertyKey property12 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue7 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey12 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property12, "<unused var>");
                MenuItem menuItem2 = mediaSetMediaGridFragment.restoreMenuItem;
                if (menuItem2 != null) {
                    menuItem2.setEnabled(booleanValue7);
                }
                return unit;
            case 12:
                SelectableMediaListViewModel model13 = (SelectableMediaListViewModel) obj;
                PropertyKey property13 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey13 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property13, "<unused var>");
                mediaSetMediaGridFragment.updateViewState(false);
                return unit;
            case 13:
                SelectableMediaListViewModel model14 = (SelectableMediaListViewModel) obj;
                PropertyKey property14 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey14 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property14, "<unused var>");
                mediaSetMediaGridFragment.updateViewState(false);
                return unit;
            case 14:
                MediaSetMediaGridViewModel model15 = (MediaSetMediaGridViewModel) obj;
                PropertyKey property15 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey15 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property15, "<unused var>");
                mediaSetMediaGridFragment.updateViewState(false);
                return unit;
            case 15:
                SelectableMediaListViewModel model16 = (SelectableMediaListViewModel) obj;
                PropertyKey property16 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey16 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property16, "<unused var>");
                mediaSetMediaGridFragment.updateViewState(false);
                return unit;
            case 16:
                MediaSetMediaGridViewModel model17 = (MediaSetMediaGridViewModel) obj;
                PropertyKey property17 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean booleanValue8 = ((Boolean) obj4).booleanValue();
                PropertyKey propertyKey17 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property17, "<unused var>");
                MenuItem menuItem3 = mediaSetMediaGridFragment.moveMenuItem;
                if (menuItem3 != null) {
                    menuItem3.setEnabled(booleanValue8);
                }
                return unit;
            case 17:
                SelectableMediaListViewModel model18 = (SelectableMediaListViewModel) obj;
                PropertyKey property18 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey18 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property18, "<unused var>");
                mediaSetMediaGridFragment.updateViewState(false);
                return unit;
            case 18:
                SelectableMediaListViewModel model19 = (SelectableMediaListViewModel) obj;
                PropertyKey property19 = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                PropertyKey propertyKey19 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property19, "<unused var>");
                mediaSetMediaGridFragment.updateViewState(false);
                return unit;
            default:
                // Default branch: the object is an EntryActivity and both values are view modes.
                // The new mode is only checked and not otherwise used.
                EntryActivity addPropertyChangeListener = (EntryActivity) obj;
                PropertyKey property20 = (PropertyKey) obj2;
                ViewMode oldValue = (ViewMode) obj3;
                ViewMode newValue = (ViewMode) obj4;
                PropertyKey propertyKey20 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(property20, "<unused var>");
                app.protobuf.Preconditions.g(oldValue, "oldValue");
                app.protobuf.Preconditions.g(newValue, "<unused var>");
                // The filmstrip is closed only when leaving MEDIA_SET_FILMSTRIP while it is
                // showing. A change from any other old mode does nothing.
                if (oldValue == ViewMode.MEDIA_SET_FILMSTRIP && mediaSetMediaGridFragment.isFilmstripShowing()) {
                    FilmstripFragment filmstripFragment = mediaSetMediaGridFragment.filmstripFragment;
                    if (filmstripFragment != null) {
                        // The closing callback receives the filmstrip, read into a local first,
                        // before the fragment detaches from it.
                        mediaSetMediaGridFragment.onFilmstripClosing(filmstripFragment);
                        mediaSetMediaGridFragment.detachFromFilmstrip();
                    }
                }
                return unit;
        }
    }
}
