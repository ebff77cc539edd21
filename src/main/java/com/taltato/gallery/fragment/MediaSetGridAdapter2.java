/*
 * Media-set grid adapter whose cells are ThumbnailLevel holders sized per span. Creation ignores
 * the view type and always builds a ThumbnailLevel wired with click and long-click handlers, and
 * both bind entry points end in bindMediaSet. After the base binding, bindMediaSet asks the
 * fragment for span info. Only when that info changed does it adjust the title lines and the cell
 * height.
 */
package com.taltato.gallery.fragment;

import app.protobuf.Preconditions;
import app.collection.ChangeAwareList;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.MediaSetGridHolder;
import app.gallery.ui.SpanInfo;
import app.gallery.ui.ThumbnailLevel;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaSetGridAdapter2
        extends MediaSetGridAdapter {
    public final MediaSetGridFragment fragment2;
    /**
     * Passed to every ThumbnailLevel built by createItemHolder.
     */
    public final int columnCount;

    public MediaSetGridAdapter2(MediaSetGridFragment mediaSetGridFragment, int i, ChangeAwareList changeAwareList) {
        super(mediaSetGridFragment, changeAwareList);
        this.fragment2 = mediaSetGridFragment;
        this.columnCount = i;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MediaSetGridHolder mediaSetGridHolder = (MediaSetGridHolder)viewHolder;
        this.bindMediaSet(mediaSetGridHolder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return this.createItemHolder(viewGroup);
    }

    @Override
    public final void bindHolder(BindingHolder bindingHolder, int i) {
        MediaSetGridHolder mediaSetGridHolder = (MediaSetGridHolder)bindingHolder;
        this.bindMediaSet(mediaSetGridHolder, i);
    }

    @Override
    public final void bindMediaSet(MediaSetGridHolder mediaSetGridHolder, int i) {
        super.bindMediaSet(mediaSetGridHolder, i);
        ThumbnailLevel level = mediaSetGridHolder instanceof ThumbnailLevel ? (ThumbnailLevel)mediaSetGridHolder : null;
        MediaSetGridFragment mediaSetGridFragment = this.fragment2;
        if (level != null) {
            ThumbnailLevel thumbnailLevel = (ThumbnailLevel)mediaSetGridHolder;
            ChangeAwareList items = this.list;
            int i2 = 1;
            // Span info is recomputed on every bind but applied only when it differs from the
            // holder's cached value. A rebind with the same span leaves lines and height
            // untouched.
            SpanInfo spanInfo = mediaSetGridFragment.getSpanInfo(items, i, 1);
            if (!Preconditions.areEqual(thumbnailLevel.spanSize, spanInfo)) {
                thumbnailLevel.spanSize = spanInfo;
                int lineCount = spanInfo.lineCount;
                TextView titleView = thumbnailLevel.getTitleView();
                // Two title lines are allowed when the span has more than one line or the text
                // size is under 40 pixels. For example, lineCount 1 with 48 px text gives one
                // line, and with 32 px text gives two.
                titleView.setMaxLines(lineCount > 1 || titleView.getTextSize() < 40.0f ? 2 : i2);
                ViewGroup.LayoutParams layoutParams = thumbnailLevel.itemView.getLayoutParams();
                SpanInfo currentSpan = thumbnailLevel.spanSize;
                int columnIndex = thumbnailLevel.columnIndex;
                // The height comes from the fragment for the holder's column index and the new
                // span, and is written straight into the existing layout params.
                layoutParams.height = thumbnailLevel.fragment.calculateSpanSize(columnIndex, currentSpan);
            }
        }
        // Binding position 0 posts a MediaSetGridTask with code 5 to the handler. The task runs
        // later on the handler's thread, not inside this bind call.
        if (i == 0) {
            Runnable runnable = new MediaSetGridTask(mediaSetGridFragment, 5);
            this.handler.post(runnable);
        }
    }

    @Override
    public final MediaSetGridHolder createMediaSetHolder(ViewGroup viewGroup, int i) {
        return this.createItemHolder(viewGroup);
    }

    public final ThumbnailLevel createItemHolder(ViewGroup parent) {
        MediaSetGridFragment mediaSetGridFragment = this.fragment2;
        ThumbnailLevel thumbnailLevel = new ThumbnailLevel(mediaSetGridFragment, this.columnCount, parent);
        thumbnailLevel.clickListener = new MediaSetGridCallback2(mediaSetGridFragment, 3);
        thumbnailLevel.longClickListener = new MediaSetClickHandler(mediaSetGridFragment, 1);
        return thumbnailLevel;
    }
}
