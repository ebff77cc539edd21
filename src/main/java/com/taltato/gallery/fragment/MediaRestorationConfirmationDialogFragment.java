/*
 * Builds the confirmation dialog for restoring media. The media info of the selected keys sets
 * flags that pick an image, video or generic message, in singular or plural form. The title,
 * message and confirm label are then handed to the parent dialog.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.taltato.gallery.R;
import com.taltato.gallery.media.MediaManagerImpl;

import app.media2.MediaEvents;
import app.util.AppInstanceHelper;

import kotlin.jvm.internal.Ref.BooleanRef;

import java.util.ArrayList;

public final class MediaRestorationConfirmationDialogFragment extends MediaOperationConfirmationDialogFragment {

    public MediaRestorationConfirmationDialogFragment() {}
    public MediaRestorationConfirmationDialogFragment(Iterable mediaKeys) {
        super(mediaKeys);
    }

    // region Overrides
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The predicate given to loadMediaInfo fills these flags; both start false.
        BooleanRef hasImages = new BooleanRef();
        BooleanRef hasVideos = new BooleanRef();

        ArrayList mediaKeys = this.mediaKeys;
        int count = mediaKeys.size();
        // An empty key list is a caller error, because the dialog needs at least one media item.
        if (count <= 0)
            throw new RuntimeException("No media for showing dialog.");

        BooleanRef allDeleted = new BooleanRef();
        allDeleted.element = true;

        // The MediaEvents component is cast to MediaManagerImpl to reach loadMediaInfo. The flags
        // are read right after the call, so they hold results only if the predicate has run by the
        // time it returns.
        MediaEvents mediaEvents = AppInstanceHelper.getApplication().getComponent(MediaEvents.class);
        ((MediaManagerImpl) mediaEvents).loadMediaInfo(mediaKeys, new MediaConfirmationPredicate(allDeleted, hasImages,
                hasVideos, 1));

        int messageId;
        // Images take precedence, so if both flags are set the image message is used. A count of 1
        // uses the singular strings; more uses the plural ones.
        if (count <= 1) {
            // restore one media
            if (hasImages.element)
                messageId = R.string.restore_image_dialog_message;
            else if (hasVideos.element)
                messageId = R.string.restore_video_dialog_message;
            else // neither images nor videos
                messageId = R.string.restore_media_dialog_message;
        }
        else {
            // restore multiple media
            if (hasImages.element)
                messageId = R.string.restore_images_dialog_message;
            else if (hasVideos.element)
                messageId = R.string.restore_videos_dialog_message;
            else
                messageId = R.string.restore_media_dialog_message_plural;
        }
        // Plural strings get the count as a format argument, for example getString(id, 3) for
        // three keys; singular strings take none.
        String message = count <= 1 ? this.getString(messageId)
                : this.getString(messageId, count);
        this.setTitleId(R.string.restore_media_dialog_title);
        this.setMessage(message);
        this.setConfirmTextId(R.string.restore_action);
        // The title, message and confirm label must be set before the superclass builds the
        // dialog.
        return super.onCreateDialog(savedInstanceState);
    }
    // endregion Overrides
}
