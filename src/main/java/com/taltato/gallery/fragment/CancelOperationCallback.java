/*
 * Cancel callback for a progress dialog: given the dialog, it asks the media view model to start
 * the cancel operation for one of two long-running jobs, picked by the index set at construction.
 * Index 0 cancels removing media from a face group using the face-group token. Any other index
 * cancels excluding media from scene groups using the exclusion token. Whatever
 * startMediaOperation returns is returned as the callback result.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.MediaSetMediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;

import app.property.PropertyKey;
import app.task.CancellationSource;

public final class CancelOperationCallback implements kotlin.jvm.functions.Function1 {
    public final int caseIndex;
    public final MediaSetMediaGridViewModel model;

    public CancelOperationCallback(MediaSetMediaGridViewModel mediaSetMediaGridViewModel, int i) {
        this.caseIndex = i;
        this.model = mediaSetMediaGridViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        MediaViewModel mediaViewModel = this.model;
        int i = this.caseIndex;
        // The dialog argument is only passed to the argument check and takes no further part in
        // the cancel.
        ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) obj;
        switch (i) {
            case 0:
                PropertyKey propertyKey = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(progressDialogFragment, "it");
                CancellationSource cancellationSource = mediaViewModel.faceGroupToken;
                // Each job passes its own running flag, cancelling flag and token, and these three
                // must stay matched per job.
                return mediaViewModel.startMediaOperation("cancelMediaRemovingFromFaceGroup", MediaViewModel.isRemovingMediaFromFaceGroupProperty, MediaViewModel.isCancellingMediaRemovingFromFaceGroupProperty, cancellationSource);
            default:
                PropertyKey propertyKey2 = MediaSetMediaGridFragment.UNUSED_KEY;
                app.protobuf.Preconditions.g(progressDialogFragment, "it");
                CancellationSource cancellationSource2 = mediaViewModel.excludeToken;
                return mediaViewModel.startMediaOperation("cancelMediaExclusionFromSceneGroups", MediaViewModel.isExcludingMediaFromSceneGroupsProperty, MediaViewModel.isCancellingMediaExclusionFromSceneGroupsProperty, cancellationSource2);
        }
    }
}
