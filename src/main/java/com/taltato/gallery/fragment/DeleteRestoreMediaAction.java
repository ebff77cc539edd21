/*
 * Callback that logs a warning about one media item and releases the fragment's matching
 * activation handle. The kind given at construction picks the branch: 0 works on
 * deleteMediaHandle, and any other value works on restoreMediaHandle. In both branches the handle
 * is closed if one is present, and the field is then cleared. A later call therefore finds null
 * and only logs.
 */
package com.taltato.gallery.fragment;

import android.util.Log;

import app.media2.MediaKey;
import app.collection.TaskUtils;
import kotlin.Unit;
import app.gallery.filter.ActivationHandle;

public final class DeleteRestoreMediaAction implements kotlin.jvm.functions.Function0 {

    /**
     * Selects the branch in invoke: 0 for the delete handle, anything else for the restore handle.
     */
    public final int kind;
    public final FilmstripFragment fragment;
    /**
     * Used only in the log message, so the warning shows which item the handle belonged to.
     */
    public final MediaKey media;

    public DeleteRestoreMediaAction(FilmstripFragment filmstripFragment, MediaKey mediaKey, int i) {
        this.kind = i;
        this.fragment = filmstripFragment;
        this.media = mediaKey;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MediaKey media = this.media;
        FilmstripFragment fragment = this.fragment;
        switch (this.kind) {
            case 0:
                {
                    String tag = TaskUtils.tag(fragment.getLogName());
                    Log.println(5, tag, "deleteCurrentMediaInternal, delete media " + media);
                    ActivationHandle deleteHandle = fragment.deleteMediaHandle;
                    if (deleteHandle != null) {
                        deleteHandle.close();
                    }
                    // Clearing the field after close means a repeated invocation skips close
                    // instead of closing the same handle twice.
                    fragment.deleteMediaHandle = null;
                    return unit;
                }
            default:
                {
                    String tag = TaskUtils.tag(fragment.getLogName());
                    Log.println(5, tag, "restoreCurrentMediaInternal, restore media " + media);
                    ActivationHandle restoreHandle = fragment.restoreMediaHandle;
                    if (restoreHandle != null) {
                        restoreHandle.close();
                    }
                    fragment.restoreMediaHandle = null;
                    return unit;
                }
        }
    }
}
