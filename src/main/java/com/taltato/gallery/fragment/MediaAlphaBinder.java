/*
 * Implements a grid binding callback that hides one or two media cells by setting their alpha. For
 * a holder bound to a MediaInfo2, the item view gets alpha 0 when the item's key matches the key
 * captured at construction or the grid fragment's current transitionMediaKey, and alpha 1
 * otherwise. The two modes run the same logic.
 */
package com.taltato.gallery.fragment;

import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.gallery.ui.BindingHolder;

public final class MediaAlphaBinder implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final MediaGridFragment gridFragment;
    /**
     * Captured once when the binder is built. transitionMediaKey, by contrast, is read from the
     * fragment on every call, so it can change between bindings.
     */
    public final MediaKey selection;

    public MediaAlphaBinder(MediaKey mediaKey, MediaGridFragment mediaGridFragment, int i) {
        this.mode = i;
        this.selection = mediaKey;
        this.gridFragment = mediaGridFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                {
                    BindingHolder bindingHolder = (BindingHolder) obj;
                    app.protobuf.Preconditions.g(bindingHolder, "holder");
                    Object item = bindingHolder.element;
                    MediaInfo2 mediaObject;
                    if (item instanceof MediaInfo2) {
                        mediaObject = (MediaInfo2) item;
                    } else {
                        mediaObject = null;
                    }
                    // Holders whose element is not a MediaInfo2, including a null element, keep
                    // whatever alpha they already had.
                    if (mediaObject != null) {
                        // Example: with selection K1 and transitionMediaKey K2, an item keyed K1
                        // or K2 matches in one of the two Preconditions.a checks and gets 0.0,
                        // while an item keyed K3 matches neither and gets 1.0.
                        float f = !app.protobuf.Preconditions.a(mediaObject.getKey(), selection)
                                && !app.protobuf.Preconditions.a(mediaObject.getKey(), gridFragment.transitionMediaKey) ? 1.0F : 0.0F;
                        bindingHolder.itemView.setAlpha(f);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    BindingHolder bindingHolder2 = (BindingHolder) obj;
                    app.protobuf.Preconditions.g(bindingHolder2, "holder");
                    Object item2 = bindingHolder2.element;
                    MediaInfo2 mediaObject2;
                    if (item2 instanceof MediaInfo2) {
                        mediaObject2 = (MediaInfo2) item2;
                    } else {
                        mediaObject2 = null;
                    }
                    if (mediaObject2 != null) {
                        float f2 = !app.protobuf.Preconditions.a(mediaObject2.getKey(), selection)
                                && !app.protobuf.Preconditions.a(mediaObject2.getKey(), gridFragment.transitionMediaKey) ? 1.0F : 0.0F;
                        bindingHolder2.itemView.setAlpha(f2);
                    }
                    return kotlin.Unit.INSTANCE;
                }
        }
    }
}
