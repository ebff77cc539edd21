/*
 * Holds the media keys a confirmation dialog acts on. The keys are filled either from the
 * constructor's iterable or, on recreation, from the "media_keys" parcelable list that
 * onSaveInstanceState writes. Subclasses read mediaKeys when building their dialogs.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;

import kotlin.collections.CollectionsKt;
import app.media2.MediaKey;
import app.protobuf.Preconditions;

import java.util.ArrayList;

public abstract class MediaOperationConfirmationDialogFragment extends ConfirmationDialogFragment {
    public final ArrayList<MediaKey> mediaKeys;

    public MediaOperationConfirmationDialogFragment() {
        this.mediaKeys = new ArrayList<>();
    }

    public MediaOperationConfirmationDialogFragment(Iterable<? extends MediaKey> iterable) {
        // Delegating first creates the empty list that the keys are appended to; a null iterable
        // is rejected.
        this();
        Preconditions.checkNotNullParameter(iterable, "mediaKeys");
        CollectionsKt.addAll(this.mediaKeys, iterable);
    }

    @Override
    public void onCreate(Bundle bundle) {
        ArrayList parcelableArrayList;
        super.onCreate(bundle);
        // Restored keys are appended to the current list rather than replacing it, and a missing
        // bundle or entry leaves the list unchanged.
        if (bundle != null && (parcelableArrayList = bundle.getParcelableArrayList("media_keys", MediaKey.class)) != null) {
            this.mediaKeys.addAll(parcelableArrayList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelableArrayList("media_keys", this.mediaKeys);
    }
}
