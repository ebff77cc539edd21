/*
 * Predicate over RecyclerView view holders that returns, as a Boolean, whether the item bound to a
 * holder equals the MediaInfo2 given at construction. The kind code picks one of four
 * near-identical comparisons in invoke. Every kind reads the holder's element only when the holder
 * is a BindingHolder, and otherwise compares null. Kinds 0 and 1 first narrow the element to
 * MediaInfo2, while kind 2 and the default compare the raw element.
 */
package com.taltato.gallery.fragment;

import app.gallery.ui.BindingHolder;
import app.media2.MediaInfo2;
import kotlin.jvm.functions.Function1;
import app.protobuf.Preconditions;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class KeyEqualityPredicate implements Function1 {

    /**
     * Selects the branch of invoke; any value other than 0, 1 or 2 runs the default branch.
     */
    public final int kind;

    public final MediaInfo2 mediaInfo;

    public KeyEqualityPredicate(MediaInfo2 mediaInfo, int kind) {
        this.kind = kind;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument must be a ViewHolder, or this cast throws ClassCastException.
                ViewHolder viewHolder = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder, "holder");
                Object element = null;
                MediaInfo2 shownMedia = null;
                BindingHolder bindingHolder = viewHolder instanceof BindingHolder ? (BindingHolder) viewHolder : null;
                if (bindingHolder != null) {
                    element = bindingHolder.element;
                }
                // An element that is not a MediaInfo2 stays null here, so with a null mediaInfo
                // such a holder is compared as null against null; kind 2 and the default pass the
                // element unchanged instead.
                if (element instanceof MediaInfo2) {
                    shownMedia = (MediaInfo2) element;
                }
                return Boolean.valueOf(Preconditions.areEqual(shownMedia, this.mediaInfo));
            case 1:
                ViewHolder viewHolder2 = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder2, "holder");
                Object element2 = null;
                BindingHolder bindingHolder2 = viewHolder2 instanceof BindingHolder ? (BindingHolder) viewHolder2 : null;
                if (bindingHolder2 != null) {
                    element2 = bindingHolder2.element;
                }
                return Boolean.valueOf(Preconditions.areEqual(element2 instanceof MediaInfo2 ? (MediaInfo2) element2 : null, this.mediaInfo));
            case 2:
                ViewHolder viewHolder3 = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder3, "holder");
                Object element3 = null;
                BindingHolder bindingHolder3 = viewHolder3 instanceof BindingHolder ? (BindingHolder) viewHolder3 : null;
                if (bindingHolder3 != null) {
                    element3 = bindingHolder3.element;
                }
                return Boolean.valueOf(Preconditions.areEqual(element3, this.mediaInfo));
            default:
                ViewHolder viewHolder4 = (ViewHolder) obj;
                Preconditions.checkNotNullParameter(viewHolder4, "holder");
                BindingHolder bindingHolder4 = viewHolder4 instanceof BindingHolder ? (BindingHolder) viewHolder4 : null;
                return Boolean.valueOf(Preconditions.areEqual(bindingHolder4 != null ? bindingHolder4.element : null, this.mediaInfo));
        }
    }
}
