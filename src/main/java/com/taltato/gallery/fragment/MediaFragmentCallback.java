/*
 * Relays property-change callbacks from a media view model to a media fragment as a Kotlin
 * four-argument function, with the branch fixed by the id given at construction. The third
 * argument is cast and discarded; the fourth drives the branch. Integer branches pass a count to
 * the total or completed count of one progress dialog and skip the update when that dialog is
 * null. Boolean branches store the flag on the fragment and then call its matching start or
 * completion handler, except ids 4 and 7. These two share one lazily created pending operation
 * instead. Every branch returns Unit.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.MediaViewModel;
import app.property.PropertyKey;
import app.task.ScheduledRunnable;

/**
 * The id fixes the expected argument types: ids 2 to 7 take Booleans, all others take Integers, so
 * a mismatched value throws ClassCastException at the cast.
 */
public final class MediaFragmentCallback implements kotlin.jvm.functions.Function4 {
    public final int id;
    public final MediaFragment fragment;

    public MediaFragmentCallback(MediaFragment mediaFragment, int i) {
        this.id = i;
        this.fragment = mediaFragment;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // Starts at 1 and changes only in branch 11, where it becomes the indeterminate flag.
        int intValue = 1;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MediaFragment fragment = this.fragment;
        int i = this.id;
        // The first argument is cast before any branch runs, so a value of another type fails
        // here.
        MediaViewModel mediaViewModel = (MediaViewModel) obj;
        PropertyKey property = (PropertyKey) obj2;
        // Dialog routing by id: hidden setting uses 0 for total and 11 for completed; deletion 13
        // and 1; moving 14 and 8; restoration the default and 9; copy 12 and 10.
        switch (i) {
            case 0:
                ((Integer) obj3).intValue();
                int intValue2 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                // The dialog holder's value is null when no dialog is present, in which case the
                // count is dropped.
                MediaOperationProgressDialogFragment progressDialog = (MediaOperationProgressDialogFragment) fragment.hiddenSettingProgress.value;
                if (progressDialog != null) {
                    progressDialog.setTotalCount(intValue2);
                }
                return unit;
            case 1:
                ((Integer) obj3).intValue();
                int intValue3 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef2 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog2 = (MediaOperationProgressDialogFragment) fragment.deletionProgress.value;
                if (progressDialog2 != null) {
                    progressDialog2.setCompletedCount(intValue3);
                }
                return unit;
            case 2:
                ((Boolean) obj3).booleanValue();
                Boolean bool = (Boolean) obj4;
                boolean copying = bool.booleanValue();
                app.property.ChainedPropertyRef chainedPropertyRef3 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                // The flag is stored before the handler runs, so the handler already sees the new
                // copying state.
                fragment.putPropertyValue(MediaFragment.copyingProperty, bool);
                if (copying) {
                    fragment.onMediaCopyingStarted();
                } else {
                    fragment.onMediaCopyingCompleted();
                }
                return unit;
            case 3:
                ((Boolean) obj3).booleanValue();
                Boolean bool2 = (Boolean) obj4;
                boolean deleting = bool2.booleanValue();
                app.property.ChainedPropertyRef chainedPropertyRef4 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                // Same pattern as copying: the deleting flag is stored first, then the start or
                // completion handler runs.
                fragment.putPropertyValue(MediaFragment.deletingProperty, bool2);
                if (deleting) {
                    fragment.onMediaDeletionStarted();
                } else {
                    fragment.onMediaDeletionCompleted();
                }
                return unit;
            case 4:
                ((Boolean) obj3).booleanValue();
                boolean inProgress = ((Boolean) obj4).booleanValue();
                app.property.ChainedPropertyRef chainedPropertyRef5 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                // A true value posts the pending operation with a 1000 ms delay instead of acting
                // at once. A false value calls the completion handler directly.
                if (inProgress) {
                    if (fragment.pendingOperation == null) {
                        // Created once on first use and kept on the fragment, so branches 4 and 7
                        // post the same instance.
                        fragment.pendingOperation = new ScheduledRunnable(fragment, new FragmentRunnable(0, fragment));
                    }
                    ScheduledRunnable scheduledRunnable = fragment.pendingOperation;
                    app.protobuf.Preconditions.checkNotNull(scheduledRunnable);
                    scheduledRunnable.postIfAbsent(1000L);
                } else {
                    fragment.onSettingDrareViaCompleted();
                }
                return unit;
            case 5:
                ((Boolean) obj3).booleanValue();
                Boolean bool3 = (Boolean) obj4;
                boolean moving = bool3.booleanValue();
                app.property.ChainedPropertyRef chainedPropertyRef6 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                // Stores the moving flag before choosing the start or completion handler.
                fragment.putPropertyValue(MediaFragment.movingProperty, bool3);
                if (moving) {
                    fragment.onMediaMovingStarted();
                } else {
                    fragment.onMediaMovingCompleted();
                }
                return unit;
            case 6:
                ((Boolean) obj3).booleanValue();
                Boolean bool4 = (Boolean) obj4;
                boolean restoring = bool4.booleanValue();
                app.property.ChainedPropertyRef chainedPropertyRef7 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                // Stores the restoring flag before calling one of the two handlers below.
                fragment.putPropertyValue(MediaFragment.restoringProperty, bool4);
                if (restoring) {
                    fragment.onMediaSelectionCancelled();
                } else {
                    fragment.onMediaRestorationCompleted();
                }
                return unit;
            case 7:
                ((Boolean) obj3).booleanValue();
                // Same handling as branch 4: it shares the one pending operation and the same 1000
                // ms delay.
                boolean inProgress2 = ((Boolean) obj4).booleanValue();
                app.property.ChainedPropertyRef chainedPropertyRef8 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                if (inProgress2) {
                    if (fragment.pendingOperation == null) {
                        fragment.pendingOperation = new ScheduledRunnable(fragment, new FragmentRunnable(0, fragment));
                    }
                    ScheduledRunnable scheduledRunnable2 = fragment.pendingOperation;
                    app.protobuf.Preconditions.checkNotNull(scheduledRunnable2);
                    scheduledRunnable2.postIfAbsent(1000L);
                } else {
                    fragment.onSettingDrareViaCompleted();
                }
                return unit;
            case 8:
                ((Integer) obj3).intValue();
                int intValue4 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef9 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog3 = (MediaOperationProgressDialogFragment) fragment.movingProgress.value;
                if (progressDialog3 != null) {
                    // Updates the completed count of the moving dialog.
                    progressDialog3.setCompletedCount(intValue4);
                }
                return unit;
            case 9:
                ((Integer) obj3).intValue();
                int intValue5 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef10 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog4 = (MediaOperationProgressDialogFragment) fragment.restorationProgress.value;
                if (progressDialog4 != null) {
                    // Updates the completed count of the restoration dialog.
                    progressDialog4.setCompletedCount(intValue5);
                }
                return unit;
            case 10:
                ((Integer) obj3).intValue();
                int intValue6 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef11 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog5 = (MediaOperationProgressDialogFragment) fragment.copyProgress.value;
                if (progressDialog5 != null) {
                    // Updates the completed count of the copy dialog.
                    progressDialog5.setCompletedCount(intValue6);
                }
                return unit;
            case 11:
                ((Integer) obj3).intValue();
                int intValue7 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef12 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog6 = (MediaOperationProgressDialogFragment) fragment.hiddenSettingProgress.value;
                if (progressDialog6 != null) {
                    progressDialog6.setCompletedCount(intValue7);
                    // A completed count of 0 leaves intValue at 1, so the dialog is set
                    // indeterminate. A count of 5 sets it to 0, so the dialog shows determinate
                    // progress.
                    if (intValue7 != 0) {
                        intValue = 0;
                    }
                    progressDialog6.setIndeterminate(intValue != 0);
                }
                return unit;
            case 12:
                ((Integer) obj3).intValue();
                int intValue8 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef13 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog7 = (MediaOperationProgressDialogFragment) fragment.copyProgress.value;
                if (progressDialog7 != null) {
                    // Sets the total for the copy dialog.
                    progressDialog7.setTotalCount(intValue8);
                }
                return unit;
            case 13:
                ((Integer) obj3).intValue();
                int intValue9 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef14 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog8 = (MediaOperationProgressDialogFragment) fragment.deletionProgress.value;
                if (progressDialog8 != null) {
                    // Sets the total for the deletion dialog.
                    progressDialog8.setTotalCount(intValue9);
                }
                return unit;
            case 14:
                ((Integer) obj3).intValue();
                int intValue10 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef15 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog9 = (MediaOperationProgressDialogFragment) fragment.movingProgress.value;
                if (progressDialog9 != null) {
                    // Sets the total for the moving dialog.
                    progressDialog9.setTotalCount(intValue10);
                }
                return unit;
            // Covers id 15 and any other id not listed above by setting the restoration dialog's
            // total.
            default:
                ((Integer) obj3).intValue();
                int intValue11 = ((Integer) obj4).intValue();
                app.property.ChainedPropertyRef chainedPropertyRef16 = MediaFragment.mediaScope;
                app.protobuf.Preconditions.checkParameterNotNull(property, "<unused var>");
                MediaOperationProgressDialogFragment progressDialog10 = (MediaOperationProgressDialogFragment) fragment.restorationProgress.value;
                if (progressDialog10 != null) {
                    progressDialog10.setTotalCount(intValue11);
                }
                return unit;
        }
    }
}
