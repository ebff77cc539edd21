/*
 * Shows a text input dialog for naming a new album or directory under the pictures volume. The
 * type set in the constructor survives recreation as an ordinal in the saved state, and it decides
 * how clipText filters the typed text. Confirming is allowed only for a valid name whose directory
 * under the root path has no known media set or an empty one. Clicks on the positive button go to
 * NewMediaSetButtonListener. Dismissing without confirming reports the flag to the dismiss
 * callback.
 */
package com.taltato.gallery.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSetType;

import app.media2.MediaEvents;
import app.media2.MediaInfoHelper;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.naming.NameGenerator;
import app.util.AppInstanceHelper;

public class NewMediaSetDialogFragment extends TextInputDialogFragment {
    /**
     * Its value is what the dismiss callback receives when the dialog closes without confirmation.
     */
    public boolean flag;
    public MediaSetType mediaSetType = MediaSetType.SYSTEM;
    /**
     * Read once per instance at construction, from the application's MediaEvents component, which
     * must be a MediaManagerImpl.
     */
    public final String rootPath = ((MediaManagerImpl) AppInstanceHelper.getApplication().getComponent(MediaEvents.class)).getPicturesVolumeName();
    /** The same volume, under the name the renaming dialog falls back to. */
    public final String initialText = rootPath;

    /**
     * The no-argument form keeps the SYSTEM type; when the framework recreates the fragment this
     * way, onCreate restores the saved type.
     */
    public NewMediaSetDialogFragment() {
        setMaxLength(128);
    }

    public NewMediaSetDialogFragment(MediaSetType mediaSetType) {
        setMaxLength(128);
        // Only ALBUM and DIRECTORY are accepted; any other type throws before the dialog is ever
        // built.
        switch (mediaSetType) {
            case ALBUM:
            case DIRECTORY:
                this.mediaSetType = mediaSetType;
                setText(null);
                return;
            default:
                throw new IllegalArgumentException("Cannot create media set with type " + mediaSetType + '.');
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The type is saved as its ordinal, so reordering MediaSetType entries would restore a
            // different type from old saved state; a missing key falls back to SYSTEM.
            this.mediaSetType = (MediaSetType) MediaSetType.getEntries().get(savedInstanceState.getInt("media_set_type", MediaSetType.SYSTEM.ordinal()));
        }
        setTitle(2131886488);
    }

    @Override
    public final void onDialogDismissed(DialogInterface dialogInterface, boolean confirmed) {
        // A confirmed dismissal does not reach the dismiss callback from here.
        if (!confirmed) {
            kotlin.jvm.functions.Function2 callback = this.dismissCallback;
            if (callback != null) {
                callback.invoke(this, Boolean.valueOf(this.flag));
            }
        }
    }

    @Override
    public final void onDialogShown(alert.AppAlertDialog dialog) {
        super.onDialogShown(dialog);
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button stays enabled only if it already was and no hint is showing; onInputChanged
        // clears the hint as soon as the text changes.
        button.setEnabled(button.isEnabled() && TextUtils.isEmpty(this.hint));
        button.setOnClickListener(new NewMediaSetButtonListener(this, dialog, button));
    }

    @Override
    public final boolean hasConfirmButton() {
        if (super.hasConfirmButton()) {
            MediaEvents mediaEvents = (MediaEvents) AppInstanceHelper.getApplication().getComponent(MediaEvents.class);
            CharSequence text = this.text;
            if (text == null) {
                // A null text is validated as an empty string.
                text = "";
            }
            if (NameGenerator.isValidName(text)) {
                // Only allow a name whose directory does not exist yet or holds no media
                CharSequence currentText = this.text;
                // The candidate path joins the root path and the text with a slash, for example
                // root R and text Trip give the directory key for R/Trip.
                MediaSetKey createDirectoryMediaSet = MediaInfoHelper.createDirectoryMediaSet(getRootPath() + '/' + (currentText != null ? currentText : ""));
                MediaSet mediaSetInfo = ((MediaManagerImpl) mediaEvents).getMediaSetInfo(createDirectoryMediaSet);
                // A directory with no media set info, or one with zero media, counts as free to
                // create.
                return mediaSetInfo == null || mediaSetInfo.getMediaCount() == 0;
            }
        }
        return false;
    }

    @Override
    public final void onInputChanged() {
        setHint((CharSequence) null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("media_set_type", this.mediaSetType.ordinal());
    }

    @Override
    public final CharSequence clipText(CharSequence text, boolean forInput) {
        // Directory names go through the file name filter, album names pass unchanged, and any
        // other type passes null on to the superclass.
        switch (this.mediaSetType) {
            case ALBUM:
                break;
            case DIRECTORY:
                text = NameGenerator.filterFileName(text, !forInput);
                break;
            default:
                text = null;
                break;
        }
        return super.clipText(text, forInput);
    }

    public String getRootPath() {
        return this.rootPath;
    }
}
