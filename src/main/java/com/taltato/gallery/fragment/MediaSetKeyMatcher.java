/*
 * A predicate for an adapter's holder lookup that reports whether a holder's bound element carries
 * the stored MediaSetKey. The type picks the holder class: 0 is DrawableHolder, 1 is
 * FaceGroupThumbnailViewHolder and any other value is MediaSetGridViewHolder.
 */
package com.taltato.gallery.fragment;

import kotlin.jvm.functions.Function1;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.SceneGroupKey;
import app.protobuf.Preconditions;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.DrawableHolder;
import app.gallery.ui.MediaSetGridViewHolder;

public final class MediaSetKeyMatcher implements Function1 {

    public final int type;
    public final MediaSetKey key;

    public MediaSetKeyMatcher(MediaSetKey key, int type) {
        this.type = type;
        this.key = key;
    }

    @Override
    public final Object invoke(Object holder) {
        switch (type) {
            case 0: {
                BindingHolder sceneGroupHolder = (DrawableHolder) holder;
                Preconditions.checkNotNull(sceneGroupHolder, "it");
                // Modes 0 and 2 cast the element to SceneGroupKey, so a holder bound to any other
                // element type throws ClassCastException.
                MediaSet element = (SceneGroupKey) sceneGroupHolder.element;
                // An unbound holder has a null element, and that null key is what gets compared
                // against the stored key.
                return Preconditions.areEqual(element != null ? element.key : null, key);
            }
            case 1: {
                BindingHolder itemHolder = (FaceGroupThumbnailViewHolder) holder;
                Preconditions.checkNotNull(itemHolder, "it");
                MediaSet element = (MediaSet) itemHolder.element;
                return Preconditions.areEqual(element != null ? element.key : null, key);
            }
            default: {
                BindingHolder timelineHeaderHolder = (MediaSetGridViewHolder) holder;
                Preconditions.checkNotNull(timelineHeaderHolder, "it");
                MediaSet element = (SceneGroupKey) timelineHeaderHolder.element;
                return Preconditions.areEqual(element != null ? element.key : null, key);
            }
        }
    }

}
