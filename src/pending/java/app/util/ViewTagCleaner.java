package app.util;

import android.view.View;

import com.taltato.gallery.R;

import java.util.ArrayList;

import core.ViewTreeWalker;
import app.protobuf.Preconditions;
import sequences.ViewIterator;
import tags.ViewTagHolder;

public abstract class ViewTagCleaner {

    // Walks the view and all of its descendants, making sure each one carries a tag holder;
    // a holder that already has entries fails with ClassCastException.
    public static final void clearViewTags(final View view) {
        Preconditions.checkNotNull(view, "<this>");
        ViewIterator iterator = new ViewIterator();
        ViewTreeWalker walker = new ViewTreeWalker(view, iterator);
        // The walker and iterator refer to each other, so both links are set before iteration
        // starts.
        walker.iterator = iterator;
        iterator.nextStep = walker;

        while (iterator.hasNext()) {
            View next = (View) iterator.next();
            ViewTagHolder holder = (ViewTagHolder) next.getTag(R.id.glide_tag);
            // A view without a holder gets an empty one, which passes the check below.
            if (holder == null) {
                holder = new ViewTagHolder();
                next.setTag(R.id.glide_tag, holder);
            }
            ArrayList entries = holder.entries;
            int lastIndex = Preconditions.lastIndex(entries);
            // lastIndex is -1 for an empty list, so only a holder with entries reaches the throw.
            if (-1 < lastIndex) {
                entries.get(lastIndex).getClass();
                throw new ClassCastException();
            }
        }
    }
}
