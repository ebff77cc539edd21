/*
 * Dialog for naming a media set, built on NewMediaSetDialogFragment, that keeps the key of the set
 * it refers to across recreation. The key is saved under "media_set_key" in onSaveInstanceState
 * and read back in onCreate, falling back to MediaSetKey.EMPTY. getRootPath supplies the starting
 * text. For the media set type with ordinal 0, it looks the set up through the media manager and,
 * for a RelativeAlbum, offers StringUtils.nameOf of its relative path. Every other case returns
 * initialText.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;

import app.media2.MediaEvents;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.RelativeAlbum;
import app.util.AppInstanceHelper;
import app.text.StringUtils;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSetType;

public final class MediaSetNameDialogFragment extends NewMediaSetDialogFragment {
    /**
     * Key of the set being named; starts as EMPTY in the no-argument constructor until it is
     * assigned or restored.
     */
    public MediaSetKey mediaSet;

    public MediaSetNameDialogFragment() {
        mediaSet = MediaSetKey.EMPTY;
    }

    /** The media set to rename, as the renaming listener reads it. */
    public final MediaSetKey getMediaSetKey() {
        return mediaSet;
    }

    /** The name typed in the dialog. */
    public final CharSequence getName() {
        return text;
    }

    public MediaSetNameDialogFragment(MediaSetType type) {
        super(type);
    }

    @Override
    public final String getRootPath() {
        // Only the type with ordinal 0 gets a looked-up name; other types return initialText
        // directly.
        MediaSetType mediaSetType = this.mediaSetType;
        int iOrdinal = mediaSetType.ordinal();
        String initialText = this.initialText;
        switch (iOrdinal) {
            case 0:
                {
                    // The MediaEvents component is cast to MediaManagerImpl, so it must be that
                    // implementation for this lookup to work.
                    MediaEvents mediaEvents = (MediaEvents) AppInstanceHelper.getApplication().getComponent(MediaEvents.class);
                    MediaSetKey mediaSet = this.mediaSet;
                    MediaSet mediaSetInfo = ((MediaManagerImpl) mediaEvents).getMediaSetInfo(mediaSet);
                    // An unknown set, a non-RelativeAlbum with a null initialText, or a null
                    // derived name all end at the final return of initialText.
                    if (mediaSetInfo != null) {
                        String name;
                        if (mediaSetInfo instanceof RelativeAlbum) {
                            name = StringUtils.nameOf(((RelativeAlbum) mediaSetInfo).relativePath);
                        } else {
                            name = initialText;
                        }
                        if (name == null) {
                            break;
                        }
                        return name;
                    }
                    break;
                }
            default:
                break;
        }
        return initialText;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            MediaSetKey mediaSetKey = savedInstanceState.getParcelable("media_set_key", MediaSetKey.class);
            // A missing saved key restores as EMPTY, so a restore does not leave mediaSet null.
            if (mediaSetKey == null) {
                mediaSetKey = MediaSetKey.EMPTY;
            }
            this.mediaSet = mediaSetKey;
        }
        // The title is set on every create, whether the dialog is fresh or restored.
        setTitleId(2131886403);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("media_set_key", this.mediaSet);
    }
}
