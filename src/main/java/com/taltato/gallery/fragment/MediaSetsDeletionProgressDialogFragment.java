/*
 * Progress dialog for deleting media sets, whose keys come from the constructor or the saved
 * bundle. One key gives a title and message naming that set; any other count gives a plural title
 * and a message showing the count. The set info and the manager component are looked up on first
 * use and cached, so the lookup repeats only while it fails.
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

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class MediaSetsDeletionProgressDialogFragment extends MediaOperationProgressDialogFragment {
    /**
     * Final list, filled by the constructor and added to in onCreate.
     */
    public final ArrayList<MediaSetKey> mediaSetKeys = new ArrayList<>();
    public MediaEvents mediaManager;
    public MediaSet mediaSet;

    public MediaSetsDeletionProgressDialogFragment() {
    }
    public MediaSetsDeletionProgressDialogFragment(Iterable<MediaSetKey> mediaSetKeys) {
        super();
        CollectionsKt.addAll(this.mediaSetKeys, mediaSetKeys);
    }

    @Override
    public final String getMessage() {
        String message = null;
        ArrayList<MediaSetKey> mediaSetKeys = this.mediaSetKeys;
        // Only exactly one key shows a set name; 0 or several show the count.
        if (mediaSetKeys.size() == 1) {
            MediaSet mediaSet = this.mediaSet;
            // The cached set is reused; the manager is fetched once and kept in the field.
            if (mediaSet == null) {
                MediaEvents manager = this.mediaManager;
                if (manager == null) {
                    manager = AppInstanceHelper.getApplication().getComponent(MediaEvents.class);
                    this.mediaManager = manager;
                }
                MediaSetKey mediaSetKey = mediaSetKeys.get(0);
                mediaSet = ((MediaManagerImpl)manager).getMediaSetInfo(mediaSetKey);
                // A null result is not cached, so a later call tries the lookup again.
                if (mediaSet != null)
                    this.mediaSet = mediaSet;
                else
                    mediaSet = null;
            }
            if (mediaSet != null)
                message = this.getString(R.string.delete_single_media_set_progress_message,
                        mediaSet.getName());
            else {
                String str = "onUpdateMessage, unable to get information of media set "
                        + this.mediaSetKeys.get(0);
                String loggerTag = TaskUtils.galleryTag("MediaSetsDeletionProgressDialogFragment");
                Log.println(5, loggerTag, str == null ? "null" : str);
                // If the lookup fails, a warning is logged and the count message is used with 1.
                message = this.getString(R.string.delete_multiple_media_sets_progress_message, 1);
            }
        }
        else {
            // The count is the number of keys, for example 3 for three sets or 0 for none.
            message = this.getString(R.string.delete_multiple_media_sets_progress_message,
                    mediaSetKeys.size());
        }
        return message;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<MediaSetKey> mediaSetKeys = this.mediaSetKeys;
        // On recreation the fragment is built with its no-argument constructor, so the list starts
        // empty and the saved keys fill it.
        if (savedInstanceState != null) {
            ArrayList<MediaSetKey> savedMediaSetKeys = savedInstanceState
                    .getParcelableArrayList("media_set_keys", MediaSetKey.class);
            if (savedMediaSetKeys != null)
                mediaSetKeys.addAll(savedMediaSetKeys);
        }
        // The title is chosen after the restore, so it matches the restored count.
        if (mediaSetKeys.size() == 1)
            this.setTitleId(R.string.delete_single_media_set_progress_title);
        else
            this.setTitleId(R.string.delete_multiple_media_sets_progress_title);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the key that onCreate reads.
        savedInstanceState.putParcelableArrayList("media_set_keys", this.mediaSetKeys);
    }
}
