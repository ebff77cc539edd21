/*
 * Progress dialog for renaming a media set; its message names the set's current name and the new
 * name. The key and new name are held in fields and restored from the saved bundle in onCreate.
 * The message is built once there from the set's info, and getMessage returns it unchanged. If the
 * set cannot be found, a warning is logged and the message is formatted with blank names.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;
import android.util.Log;

import com.taltato.gallery.R;
import com.taltato.gallery.media.MediaManagerImpl;

import app.collection.TaskUtils;
import app.media2.MediaEvents;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.util.AppInstanceHelper;

public final class MediaSetRenamingProgressDialogFragment extends MediaOperationProgressDialogFragment {
    public MediaSetKey mediaSetKey = MediaSetKey.EMPTY_KEY;
    public String messageText = "";
    public String newName = "";

    public MediaSetRenamingProgressDialogFragment() {
    }

    @Override
    public final String getMessage() {
        return this.messageText;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is restored only when present, so absent entries leave the field defaults.
        if (savedInstanceState != null) {
            MediaSetKey mediaSetKey = savedInstanceState.getParcelable("media_set_key",
                    MediaSetKey.class);
            if (mediaSetKey != null)
                this.mediaSetKey = mediaSetKey;
            String newName = savedInstanceState.getString("new_name");
            if (newName != null)
                this.newName = newName;
        }
        this.setTitleId(R.string.rename_media_set_progress_title);

        MediaEvents mediaEvents = AppInstanceHelper.getApplication().getComponent(MediaEvents.class);
        MediaSetKey key = this.mediaSetKey;
        MediaSet set = ((MediaManagerImpl)mediaEvents).getMediaSetInfo(key);
        // The set's current name and newName are the two format arguments.
        String message = set != null ? this.getString(R.string.rename_media_set_progress_message,
                set.getName(), this.newName) : null;
        if (message == null) {
            String str = "onCreate, unable to get information of media set " + this.mediaSetKey;
            String loggerTag = TaskUtils.galleryTag("MediaSetRenamingProgressDialogFragment");
            // Priority 5 is Log.WARN.
            Log.println(5, loggerTag, str == null ? "null" : str);
            // The fallback formats the same string with two empty arguments.
            message = this.getString(R.string.rename_media_set_progress_message, "", "");
        }
        // Built once, so later changes to newName do not change the message until onCreate runs
        // again.
        this.messageText = message;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable("media_set_key", this.mediaSetKey);
        savedInstanceState.putString("new_name", this.newName);
    }

    /**
     * The int argument is not used; the fields keep their defaults.
     */
    public MediaSetRenamingProgressDialogFragment(int ignored) {
    }
}
