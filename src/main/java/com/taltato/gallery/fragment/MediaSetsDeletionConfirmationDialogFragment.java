/*
 * Confirmation dialog for deleting one or more media sets, with ordinary or "forever" wording
 * chosen by deletePermanently. The title is singular for anything but more than one set. A single
 * set whose info is found is named in the message; otherwise the message states the count. The
 * permanence flag survives recreation, and the parent restores the keys before onCreateDialog
 * reads them.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import com.taltato.gallery.R;
import com.taltato.gallery.media.MediaManagerImpl;

import app.collection.TaskUtils;
import app.media2.MediaEvents;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.util.AppInstanceHelper;

import java.util.ArrayList;

public final class MediaSetsDeletionConfirmationDialogFragment extends MediaSetsOperationConfirmationDialogFragment {
    /**
     * Selects the forever message variants; it is false by default.
     */
    public boolean deletePermanently;

    public MediaSetsDeletionConfirmationDialogFragment() {}
    public MediaSetsDeletionConfirmationDialogFragment(Iterable<MediaSetKey> mediaSetKeys) {
        super(mediaSetKeys);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is restored only from a saved bundle; otherwise it keeps the value already set.
        if (savedInstanceState != null)
            this.deletePermanently = savedInstanceState.getBoolean("delete_permanently", false);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("delete_permanently", this.deletePermanently);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<MediaSetKey> mediaSetKeys = this.mediaSetKeys;
        int count = mediaSetKeys.size();
        // Only more than one set gets the plural title, so a count of 0 also gets the singular
        // title.
        if (count > 1)
            this.setTitleId(R.string.delete_media_sets_dialog_title);
        else
            this.setTitleId(R.string.delete_media_set_dialog_title);
        String message;
        if (count == 1) {
            MediaEvents mediaEvents = AppInstanceHelper.getApplication().getComponent(MediaEvents.class);
            // Looks up the single set by its key to put its name in the message.
            MediaSet mediaSet = ((MediaManagerImpl) mediaEvents).getMediaSetInfo(mediaSetKeys.get(0));
            if (mediaSet != null) {
                if (this.deletePermanently)
                    message = this.getString(R.string.delete_media_set_forever_dialog_message,
                            mediaSet.getName());
                else
                    message = this.getString(R.string.delete_media_set_dialog_message,
                            mediaSet.getName());
            }
            else {
                // If the lookup fails, a warning is logged and the count message is used with 1.
                String str = "onCreateDialog, unable to get information of media set " + mediaSetKeys.get(0);
                String loggerTag = TaskUtils.galleryTag("MediaSetsDeletionConfirmationDialogFragment");
                Log.println(5, loggerTag, str == null ? "null" : str);
                if (this.deletePermanently)
                    message = this.getString(R.string.delete_media_sets_forever_dialog_message, count);
                else
                    message = this.getString(R.string.delete_media_sets_dialog_message, count);
            }
        }
        else {
            // Counts other than 1 land here, so 0 gives the count message with 0.
            if (this.deletePermanently)
                message = this.getString(R.string.delete_media_sets_forever_dialog_message, count);
            else
                message = this.getString(R.string.delete_media_sets_dialog_message, count);
        }
        this.setMessage(message);
        this.setConfirmTextId(R.string.delete_media_set_confirmation);
        // The title, message and confirm label are set before the superclass builds the dialog.
        return super.onCreateDialog(savedInstanceState);
    }
}
