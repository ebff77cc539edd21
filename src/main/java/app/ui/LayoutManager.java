/*
 * Adapts RecyclerView.LayoutManager to a subclass whose logic sits in abstract short-named
 * methods: each overridden framework callback forwards to one of them, and the final short-named
 * helpers call back into the framework's own methods. Before each scroll, adapter, item-change,
 * layout and attach callback, sync() copies the manager's width and height into n and o and reads
 * the owning RecyclerView into b by reflection. The capability queries and the layout-params
 * factory do not sync, so there the fields keep the values of the last synced callback. One
 * reflected Field serves every instance.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * A RecyclerView.LayoutManager for layout managers written against the short member names of a
 * shrunk RecyclerView build: each public callback of RecyclerView.LayoutManager calls the
 * short-named method the subclass implements, and the short-named helpers call the public ones.
 * b, n and o hold the RecyclerView, width and height, refreshed on every callback.
 */
public abstract class LayoutManager extends RecyclerView.LayoutManager {
    /**
     * Cached mRecyclerView field of RecyclerView.LayoutManager; volatile so a lookup made on one
     * thread is seen by others, and a race only repeats the same lookup.
     */
    private static volatile Field recyclerViewField;

    /**
     * Owning RecyclerView as read by the last sync(); a field named b and the method b(View) can
     * coexist because Java keeps fields and methods in separate namespaces.
     */
    public RecyclerView b;
    /**
     * Width, and below it height (o), as getWidth() and getHeight() gave them at the last sync().
     */
    public int n;
    public int o;

    // Callbacks, under their short names.

    public abstract void A0(int position);

    public abstract int B0(int dy, RecyclerView.Recycler recycler, RecyclerView.State state);

    public abstract int z0(int dx, RecyclerView.Recycler recycler, RecyclerView.State state);

    public abstract boolean R();

    public abstract void X();

    public abstract boolean f();

    public abstract boolean g();

    public abstract void f0(RecyclerView recyclerView, int positionStart, int itemCount);

    public abstract void g0(RecyclerView recyclerView);

    public abstract void h0(RecyclerView recyclerView, int positionStart, int itemCount);

    public abstract void i0(RecyclerView recyclerView, int positionStart, int itemCount);

    public abstract void j0(RecyclerView recyclerView, int position);

    public abstract void l0(RecyclerView.Recycler recycler, RecyclerView.State state);

    public abstract RecyclerView.LayoutParams t();

    @Override
    public void scrollToPosition(int position) {
        // Syncing first means the fields are current by the time A0 is called, the same order
        // every synced callback keeps.
        sync();
        A0(position);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        sync();
        return B0(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        sync();
        return z0(dx, recycler, state);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return R();
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        sync();
        X();
    }

    @Override
    public boolean canScrollHorizontally() {
        return f();
    }

    @Override
    public boolean canScrollVertically() {
        return g();
    }

    @Override
    public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
        sync();
        f0(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        sync();
        g0(recyclerView);
    }

    @Override
    public void onItemsMoved(RecyclerView recyclerView, int from, int to, int itemCount) {
        sync();
        h0(recyclerView, from, itemCount);
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        sync();
        i0(recyclerView, positionStart, itemCount);
    }

    @Override
    public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
        sync();
        j0(recyclerView, positionStart);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        sync();
        l0(recycler, state);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return t();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // super runs first, then sync(), so the fields are filled from the moment of attachment
        // rather than only at the next synced callback.
        super.onAttachedToWindow(view);
        sync();
    }

    // Helpers, under their short names.

    public final int I() {
        return getItemCount();
    }

    public final int J() {
        return getPaddingBottom();
    }

    public final int K() {
        return getPaddingLeft();
    }

    public final int L() {
        return getPaddingRight();
    }

    public final int M() {
        return getPaddingTop();
    }

    public final void W(int dy) {
        // Shifts every attached child by dy pixels; a positive dy moves them down.
        offsetChildrenVertical(dy);
    }

    public final void b(View child) {
        addView(child);
    }

    public final void r(RecyclerView.Recycler recycler) {
        // Detaches all children into the recycler's scrap, from which the same layout pass can
        // take them back.
        detachAndScrapAttachedViews(recycler);
    }

    public final void t0(RecyclerView.Recycler recycler) {
        // Unlike r, removes the children and hands them to the recycler's pool instead of
        // scrapping them.
        removeAndRecycleAllViews(recycler);
    }

    public final void v0(View child, RecyclerView.Recycler recycler) {
        removeAndRecycleView(child, recycler);
    }

    public final int x() {
        return getChildCount();
    }

    public final void y0() {
        requestLayout();
    }

    public final boolean z() {
        return getClipToPadding();
    }

    /** Lays a child out within the given bounds less its decoration, by the manager it belongs to. */
    public static void U(View child, int left, int top, int right, int bottom) {
        // The child must sit in a RecyclerView that has a layout manager, or the cast or the call
        // fails; the parent's manager does the layout, not an instance of this class.
        RecyclerView parent = (RecyclerView) child.getParent();
        parent.getLayoutManager().layoutDecorated(child, left, top, right, bottom);
    }

    /** Refreshes b, n and o from the RecyclerView this manager is set on. */
    private void sync() {
        // Width and height are set before the reflective part, so they are updated even when the
        // field lookup below throws.
        n = getWidth();
        o = getHeight();
        try {
            Field field = recyclerViewField;
            // The lookup and setAccessible run once per process; later syncs reuse the cached
            // Field.
            if (field == null) {
                field = RecyclerView.LayoutManager.class.getDeclaredField("mRecyclerView");
                field.setAccessible(true);
                recyclerViewField = field;
            }
            b = (RecyclerView) field.get(this);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field ends the callback with an unchecked exception
            // instead of leaving b stale.
            throw new IllegalStateException("RecyclerView.LayoutManager has no mRecyclerView", e);
        }
    }
}
