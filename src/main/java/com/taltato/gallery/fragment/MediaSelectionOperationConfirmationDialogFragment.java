/*
 * Builds the confirmation dialog for moving selected media to the bin. The media info of each key
 * picks an image, video or generic message, in singular or plural form. The three buttons are
 * labelled keep, move and cancel. Each label is stored in a parent field and, if the fragment
 * already holds a dialog, is also written straight onto its button.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import com.taltato.gallery.R;
import com.taltato.gallery.media.MediaManagerImpl;

import app.media2.MediaEvents;
import app.util.AppInstanceHelper;

import kotlin.jvm.internal.Ref.BooleanRef;

import alert.AppAlertDialog;

import java.util.ArrayList;

public final class MediaSelectionOperationConfirmationDialogFragment extends MediaOperationConfirmationDialogFragment {

    public MediaSelectionOperationConfirmationDialogFragment() {}
    public MediaSelectionOperationConfirmationDialogFragment(Iterable mediaKeys) {
        super(mediaKeys);
    }

    // region Overrides
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Filled by the predicate passed to loadMediaInfo; both start false.
        BooleanRef hasImages = new BooleanRef();
        BooleanRef hasVideos = new BooleanRef();

        ArrayList mediaKeys = this.mediaKeys;
        int count = mediaKeys.size();
        // An empty key list is a caller error, because the dialog needs at least one media item.
        if (count <= 0)
            throw new RuntimeException("No media for showing dialog.");

        BooleanRef allDeleted = new BooleanRef();
        allDeleted.element = true;

        MediaEvents mediaEvents = AppInstanceHelper.getApplication().getComponent(MediaEvents.class);
        ((MediaManagerImpl) mediaEvents).loadMediaInfo(mediaKeys, new MediaConfirmationPredicate(allDeleted, hasImages,
                hasVideos, 2));

        int messageId;
        // Images take precedence over videos. A count of 1 uses the singular strings; anything
        // larger uses the plural ones.
        if (count <= 1) {
            // move one media to bin
            if (hasImages.element)
                messageId = R.string.move_image_to_bin_dialog_message;
            else if (hasVideos.element)
                messageId = R.string.move_video_to_bin_dialog_message;
            else
                messageId = R.string.move_media_to_bin_dialog_message;
        }
        else {
            // move multiple media to bin
            if (hasImages.element)
                messageId = R.string.move_images_to_bin_dialog_message;
            else if (hasVideos.element)
                messageId = R.string.move_videos_to_bin_dialog_message;
            else
                messageId = R.string.move_media_to_bin_dialog_message_plural;
        }
        // Only plural strings get the count: two keys give getString(id, 2).
        String message = count <= 1 ? this.getString(messageId)
                : this.getString(messageId, count);
        this.setTitleId(R.string.move_media_to_bin_dialog_title);
        this.setMessage(message);

        // getDialog returns a dialog the fragment already holds, if any. The new dialog is built
        // only by the super call at the end, so the direct button update reaches only an earlier
        // dialog, while the field covers the new one.
        this.cancelTextId = R.string.move_keep_action;
        Dialog dialog = this.getDialog();
        Button button;
        if (dialog instanceof AppAlertDialog) {
            // button2 is the platform id of an alert dialog's negative button.
            button = ((AppAlertDialog) dialog).findViewById(android.R.id.button2);
        }
        else
            button = null;
        if (button != null)
            button.setText(R.string.move_keep_action);

        // The positive button confirms the move.
        this.setConfirmTextId(R.string.move_action);

        // The neutral button, platform id button3, is labelled cancel, giving three choices next
        // to keep and move.
        this.neutralTextId = android.R.string.cancel;
        Dialog currentDialog = this.getDialog();
        Button neutralButton;
        if (currentDialog instanceof AppAlertDialog) {
            neutralButton = ((AppAlertDialog) currentDialog).findViewById(android.R.id.button3);
        }
        else
            neutralButton = null;
        if (neutralButton != null)
            neutralButton.setText(android.R.string.cancel);

        // Built last, so it picks up every label set above.
        return super.onCreateDialog(savedInstanceState);
    }
    // endregion Overrides
}
