/*
 * A Function0 that builds a confirmation dialog fragment for the stored media. Kind 0 builds a
 * restoration confirmation. Any other kind builds a media set deletion confirmation with
 * deletePermanently set to false.
 */
package com.taltato.gallery.fragment;

import kotlin.jvm.functions.Function0;
import app.property.ChainedPropertyRef;

public final class MediaDialogFactory implements Function0 {

    public final int kind;
    /**
     * Passed unchanged to whichever dialog is built.
     */
    public final Iterable media;

    public MediaDialogFactory(Iterable media, int kind) {
        this.kind = kind;
        this.media = media;
    }

    @Override
    public final Object invoke() {
        Iterable iterable = this.media;
        ChainedPropertyRef key;
        if (kind == 0) {
            key = MediaFragment.mediaScope;
            return new MediaRestorationConfirmationDialogFragment(iterable);
        } else {
            key = MediaSetFragment.mediaSetIdProperty;
            key = MediaFragment.mediaScope;
            // 0L != 0L is always false, so the deletion dialog is never permanent.
            boolean permanent = 0L != 0L;
            MediaSetsDeletionConfirmationDialogFragment fragment = new MediaSetsDeletionConfirmationDialogFragment(iterable);
            fragment.deletePermanently = permanent;
            return fragment;
        }
    }
}
