/*
 * Builds a confirmation dialog for the media keys kept by the superclass. The message is picked
 * from string resources by three things: whether there is one key or several, two flags passed to
 * a MediaConfirmationPredicate that forEachMediaInfo runs over those keys, and deletePermanently.
 * The superclass saves and restores the key list, and this class saves and restores
 * deletePermanently alongside it. onCreateDialog sets the title, message and confirm text, then
 * delegates to the superclass.
 */
package com.taltato.gallery.fragment;

import android.app.Dialog;
import android.os.Bundle;

import app.util.AppInstanceHelper;
import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.media.MediaManagerImpl;
import app.media2.MediaEvents;
import app.media2.MediaKey;
import app.event.AppPrefs;
import kotlin.jvm.internal.Ref.BooleanRef;
import app.protobuf.Preconditions;

import java.util.ArrayList;

public final class MediaDeletionConfirmationDialogFragment extends MediaOperationConfirmationDialogFragment {
    /**
     * Chooses between the two message variants in each branch of onCreateDialog; it is written to
     * and read from the "delete_permanently" bundle entry across recreation.
     */
    public boolean deletePermanently;

    public MediaDeletionConfirmationDialogFragment() {
    }

    public MediaDeletionConfirmationDialogFragment(Iterable<? extends MediaKey> iterable) {
        super(iterable);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            // Only restored state is read here; without a bundle the field keeps the value it
            // already had, which is false unless assigned.
            this.deletePermanently = bundle.getBoolean("delete_permanently", false);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("delete_permanently", this.deletePermanently);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        BooleanRef booleanFlag = new BooleanRef();
        BooleanRef booleanFlag2 = new BooleanRef();
        ArrayList<MediaKey> mediaKeys = this.mediaKeys;
        int size = mediaKeys.size();
        // An empty key list throws, so the dialog is never built without media.
        if (size <= 0) {
            throw new RuntimeException("No media for showing dialog.");
        }
        // booleanFlag3 starts true and the other two start false; all three go to the predicate,
        // and only booleanFlag2 and booleanFlag are read by the branches below.
        BooleanRef booleanFlag3 = new BooleanRef();
        booleanFlag3.element = true;
        AppPrefs appPrefs = GalleryApplication.componentSelectedInChooserEvent;
        ((MediaManagerImpl) ((MediaEvents) AppInstanceHelper.getApplication().getComponent(MediaEvents.class))).forEachMediaInfo(mediaKeys, new MediaConfirmationPredicate(booleanFlag3, booleanFlag2, booleanFlag, 0));
        int i9 = 2131886347;
        int i10 = 2131886342;
        // One key uses the ids without a count and several keys use the ids taking one; in both,
        // booleanFlag2 is tested before booleanFlag. Example: three keys with only booleanFlag set
        // and deletePermanently false select 2131886340.
        if (size <= 1) {
            if (booleanFlag2.element) {
                i10 = this.deletePermanently ? 2131886345 : 2131886344;
            } else if (booleanFlag.element) {
                if (!this.deletePermanently) {
                    i9 = 2131886346;
                }
                // i9 is reused here and keeps its initial id when deletePermanently is true.
                i10 = i9;
            } else {
                if (this.deletePermanently) {
                    i10 = 2131886343;
                }
            }
        } else if (booleanFlag2.element) {
            i10 = this.deletePermanently ? 2131886339 : 2131886338;
        } else if (booleanFlag.element) {
            i9 = 2131886341;
            if (!this.deletePermanently) {
                i9 = 2131886340;
            }
            i10 = i9;
        } else {
            i10 = 2131886337;
            if (!this.deletePermanently) {
                i10 = 2131886336;
            }
        }
        // Only the several-keys branch passes size as a format argument, so the single-key ids are
        // read without arguments.
        String string = size <= 1 ? getString(i10) : getString(i10, Integer.valueOf(size));
        Preconditions.checkNotNull(string);
        setTitleId(2131886348);
        setMessage(string);
        setConfirmTextId(2131886183);
        // The title, message and confirm text are all set before handing dialog creation to the
        // superclass.
        return super.onCreateDialog(bundle);
    }
}
