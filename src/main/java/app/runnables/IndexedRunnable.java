package app.runnables;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ChangeAwareList;

import com.taltato.gallery.fragment.FaceGroupMediaSetGridFragment;

/**
 * A follow-up posted after a list change, run once the change has been dispatched. Kind 25: the
 * face group grid whose list just gained items at the top scrolls to the top, unless a restored
 * selection holds the position or the list became empty meanwhile.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public IndexedRunnable(int kind, Object target, Object payload) {
        // run handles only kind 25, so any other kind fails here rather than with a wrong cast
        // later.
        if (kind != 25) {
            throw new IllegalArgumentException("Unknown list follow-up kind: " + kind);
        }
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        FaceGroupMediaSetGridFragment fragment = (FaceGroupMediaSetGridFragment) this.target;
        // Both checks happen when the runnable runs, not when it is posted, so a selection
        // restored or items removed in between cancel the scroll.
        if (fragment.isSelectionRestored || ((ChangeAwareList) this.payload).isEmpty()) {
            return;
        }
        RecyclerView recyclerView = fragment.getRecyclerView();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
