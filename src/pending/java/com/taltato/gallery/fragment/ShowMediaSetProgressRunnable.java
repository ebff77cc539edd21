/*
 * Shows the progress dialog for a media set operation running in a MediaSetFragment's view model:
 * type 0 shows the renaming dialog and any other value the deletion dialog. Each branch checks, in
 * order, the fragment's pending operation arguments, the view model, that the operation is still
 * running, that no dialog is already held, and that an activity with a fragment manager exists. It
 * then builds the dialog and seeds it with the view model's current completed and total counts.
 * Finally it shows the dialog and stores it in the fragment's holder, where
 * MediaSetListProgressUpdater finds it to push later counts.
 */
package com.taltato.gallery.fragment;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.event.AppPrefs;
import dialog.DialogTagGenerator;
import kotlin.jvm.functions.Function1;
import app.support.ValueHolder;
import androidx.fragment.app.FragmentManager;
import app.media2.MediaSetKey;
import app.property.PropertyKey;
import app.protobuf.Preconditions;

import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.lifecycle.ActivatableViewModel;
import com.taltato.gallery.lifecycle.MediaSetViewModel;

import java.util.Set;

public final class ShowMediaSetProgressRunnable implements Runnable {

    public final int type;
    public final MediaSetFragment fragment;

    public ShowMediaSetProgressRunnable(MediaSetFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        try {
            MediaSetFragment fragment = this.fragment;

            switch (type) {
                case 0: {
                    // The pending rename's key and new name are read from the fragment, and either
                    // one missing throws before anything is shown.
                    MediaSetKey mediaSetKey = fragment.renamingMediaSetKey;
                    String newName = fragment.renamingMediaSetNewName;
                    Preconditions.checkNotNull(mediaSetKey, "mediaSetKey");
                    Preconditions.checkNotNull(newName, "newName");
                    PropertyKey isRenamingKey = MediaSetViewModel.isRenamingMediaSetsProperty;
                    PropertyKey renamedCountKey = MediaSetViewModel.renamedMediaSetCountProperty;
                    PropertyKey totalCountKey = MediaSetViewModel.mediaSetsToRenameCountProperty;
                    Preconditions.assertNotNull(fragment);
                    ActivatableViewModel viewModel = (MediaSetViewModel) fragment.viewModel;
                    String tag;
                    String message;
                    // With no view model, the branch logs at priority 6 (Log.ERROR) and shows
                    // nothing.
                    if (viewModel == null) {
                        String tagPrefix = LogConfig.tagPrefix;
                        tag = TaskUtils.galleryTag(fragment.getLogTag());
                        message = "showMediaSetRenamingProgress, no view-model";
                    } else {
                        // If the operation has already ended, the branch logs at priority 5
                        // (Log.WARN) and returns, so a late run opens no dialog for finished work.
                        if (!(Boolean) viewModel.getProperty(isRenamingKey)) {
                            String tagPrefix = LogConfig.tagPrefix;
                            Log.println(5, TaskUtils.galleryTag(fragment.getLogTag()),
                                    "showMediaSetRenamingProgress, no on-going media sets operation");
                            return;
                        }
                        ValueHolder progressHolder = fragment.renamingProgressFragment;
                        // A held dialog means one is already up, and returning here keeps a
                        // repeated run from stacking a second renaming dialog.
                        if (progressHolder.value != null) {
                            return;
                        }
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            // A missing activity or fragment manager falls through to the error
                            // log below.
                            FragmentManager fragmentManager = activity.P();
                            if (fragmentManager != null) {
                                String tagPrefix = LogConfig.tagPrefix;
                                Log.println(3, TaskUtils.galleryTag(fragment.getLogTag()), "showMediaSetRenamingProgress");
                                MediaSetRenamingProgressDialogFragment dialog = new MediaSetRenamingProgressDialogFragment(0);
                                Parcelable.Creator<MediaSetKey> creator = MediaSetKey.CREATOR;
                                // Only the key and the new name come from the fragment;
                                // currentName is left as an empty string.
                                dialog.currentName = "";
                                dialog.mediaSetKey = mediaSetKey;
                                dialog.newName = newName;
                                // The cancellation listener is created reflectively from its nested class.
                                Class[] parameterTypes = {MediaSetFragment.class};
                                // The listener is built with the fragment as its single
                                // constructor argument. If that constructor is absent or fails,
                                // the reflective exception escapes through the catch at the end of
                                // run.
                                dialog.cancellationListener = (Function1) MediaSetFragment.MediaSetRenamingCancellationListener.class
                                        .getConstructor(parameterTypes).newInstance(fragment);
                                // Seeding from the current counts lets a dialog opened partway
                                // through start at, say, 3 of 10 rather than 0, with later changes
                                // delivered by MediaSetListProgressUpdater.
                                dialog.setCompletedCount(((Number) viewModel.getProperty(renamedCountKey)).intValue());
                                dialog.setCancelable(true);
                                dialog.setTotalCount(((Number) viewModel.getProperty(totalCountKey)).intValue());
                                AppPrefs appPrefs = GalleryApplication.appPrefs;
                                // Each dialog is shown under a fresh tag from DialogTagGenerator.
                                dialog.show(fragmentManager, DialogTagGenerator.nextTag());
                                // The holder is filled only after show returns, and every early
                                // exit above leaves it as it was.
                                progressHolder.value = dialog;
                                return;
                            }
                        }
                        String tagPrefix = LogConfig.tagPrefix;
                        tag = TaskUtils.galleryTag(fragment.getLogTag());
                        message = "showMediaSetRenamingProgress, no fragment manager";
                    }
                    Log.println(6, tag, message);
                    return;
                }
                default: {
                    // The deletion branch follows the renaming one, except that the set of keys
                    // being deleted goes to the dialog constructor in place of a key and a name.
                    Set mediaSetKeys = fragment.deletingMediaSetKeys;
                    Preconditions.checkNotNull(mediaSetKeys, "mediaSetKeys");
                    PropertyKey isDeletingKey = MediaSetViewModel.isDeletingMediaSetsProperty;
                    PropertyKey deletedCountKey = MediaSetViewModel.deletedMediaSetCountProperty;
                    PropertyKey totalCountKey = MediaSetViewModel.mediaSetsToDeleteCountProperty;
                    Preconditions.assertNotNull(fragment);
                    ActivatableViewModel viewModel = (MediaSetViewModel) fragment.viewModel;
                    String tag;
                    String message;
                    if (viewModel == null) {
                        String tagPrefix = LogConfig.tagPrefix;
                        tag = TaskUtils.galleryTag(fragment.getLogTag());
                        message = "showMediaSetsDeletionProgress, no view-model";
                    } else {
                        if (!(Boolean) viewModel.getProperty(isDeletingKey)) {
                            String tagPrefix = LogConfig.tagPrefix;
                            Log.println(5, TaskUtils.galleryTag(fragment.getLogTag()),
                                    "showMediaSetsDeletionProgress, no on-going media sets operation");
                            return;
                        }
                        ValueHolder progressHolder = fragment.deletionProgressFragment;
                        // A dialog already held for deletion ends this run without a second one.
                        if (progressHolder.value != null) {
                            return;
                        }
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            FragmentManager fragmentManager = activity.P();
                            if (fragmentManager != null) {
                                String tagPrefix = LogConfig.tagPrefix;
                                Log.println(3, TaskUtils.galleryTag(fragment.getLogTag()), "showMediaSetsDeletionProgress");
                                MediaSetsDeletionProgressDialogFragment dialog = new MediaSetsDeletionProgressDialogFragment(mediaSetKeys);
                                // The cancellation listener is created reflectively from its nested class.
                                Class[] parameterTypes = {MediaSetFragment.class};
                                dialog.cancellationListener = (Function1) MediaSetFragment.MediaSetsDeletionCancellationListener.class
                                        .getConstructor(parameterTypes).newInstance(fragment);
                                dialog.setCompletedCount(((Number) viewModel.getProperty(deletedCountKey)).intValue());
                                dialog.setCancelable(true);
                                dialog.setTotalCount(((Number) viewModel.getProperty(totalCountKey)).intValue());
                                AppPrefs appPrefs = GalleryApplication.appPrefs;
                                dialog.show(fragmentManager, DialogTagGenerator.nextTag());
                                // Storing the dialog lets MediaSetListProgressUpdater types 0 and
                                // 2 update it, and makes the check above stop a repeated run.
                                progressHolder.value = dialog;
                                return;
                            }
                        }
                        String tagPrefix = LogConfig.tagPrefix;
                        tag = TaskUtils.galleryTag(fragment.getLogTag());
                        message = "showMediaSetsDeletionProgress, no fragment manager";
                    }
                    Log.println(6, tag, message);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, including checked exceptions from the reflective constructor call,
            // leaves run unwrapped. sneakyThrow always throws by itself, so the outer throw only
            // satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from reflection without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
