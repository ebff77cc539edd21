/*
 * Implements a stateless binding callback, shared through INSTANCE, that fills the date text of
 * grid section headers. For a TagLabelHolder it formats the header's timestamp through the
 * holder's fragment using the holder's view mode; any other holder type is left unchanged.
 */
package com.taltato.gallery.fragment;

import app.gallery.filter.MediaSectionHeader;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.TagLabelHolder;

public final class MediaDurationBinder implements kotlin.jvm.functions.Function1 {

    public static final MediaDurationBinder INSTANCE = new MediaDurationBinder();

    @Override
    public final Object invoke(Object obj) {
        BindingHolder bindingHolder = (BindingHolder) obj;
        app.protobuf.Preconditions.g(bindingHolder, "holder");
        if (bindingHolder instanceof TagLabelHolder) {
            TagLabelHolder tagLabelHolder = (TagLabelHolder) bindingHolder;
            MediaSectionHeader mediaInfoItem = (MediaSectionHeader) tagLabelHolder.element;
            CharSequence dateText;
            // A header holder with no element gets null text, which clears any date left over from
            // an earlier binding.
            if (mediaInfoItem != null) {
                long timestamp = mediaInfoItem.timestamp;
                dateText = tagLabelHolder.fragment.formatSectionDate(tagLabelHolder.viewMode, timestamp);
            } else {
                dateText = null;
            }
            tagLabelHolder.dateView.setText(dateText);
        }
        return kotlin.Unit.INSTANCE;
    }
}
