/*
 * Base for confirmation dialogs that act on media sets. It holds the set keys given to its
 * constructor and carries them across recreation in the saved bundle, where subclasses read them
 * when building the dialog.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;

import app.media2.MediaSetKey;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public abstract class MediaSetsOperationConfirmationDialogFragment extends ConfirmationDialogFragment {
    public final ArrayList<MediaSetKey> mediaSetKeys = new ArrayList<>();

    public MediaSetsOperationConfirmationDialogFragment() {
    }
    public MediaSetsOperationConfirmationDialogFragment(Iterable<MediaSetKey> mediaSetKeys) {
        CollectionsKt.addAll(this.mediaSetKeys, mediaSetKeys);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys are appended to the final list, which starts empty when the fragment is
            // recreated with the no-argument constructor; a missing entry leaves the list empty.
            ArrayList<MediaSetKey> mediaSetKeys = savedInstanceState.
                    getParcelableArrayList("media_set_keys", MediaSetKey.class);
            if (mediaSetKeys != null)
                this.mediaSetKeys.addAll(mediaSetKeys);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same key that onCreate reads.
        savedInstanceState.putParcelableArrayList("media_set_keys", this.mediaSetKeys);
    }
}
