package app.protobuf;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

/**
 * Scroll measures of a list view, and the recycler and state that a list's layout manager works
 * with outside of a layout pass.
 *
 * "Offset from top" is how far the content is scrolled past its start; "offset from bottom" is how
 * far it can still scroll before its end. Their sum is the part of the content that does not fit.
 */
public final class ViewScrollHelper {

    /**
     * Each field is looked up once and reused. These are plain statics, so concurrent first calls
     * may both look up the same field and store it.
     */
    private static Field recyclerField;
    private static Field stateField;

    private ViewScrollHelper() {
    }

    /** How far the list's content is scrolled past its start, in pixels. */
    public static float offsetFromTop(RecyclerView view) {
        return view.computeVerticalScrollOffset();
    }

    /** How far the list's content can still scroll before its end, in pixels. */
    public static float offsetFromBottom(RecyclerView view) {
        // Example: range 3000, extent 1000 and offset 1500 leave 500. The clamp keeps a range
        // smaller than extent plus offset from giving a negative result.
        int remaining = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent()
                - view.computeVerticalScrollOffset();
        return Math.max(0, remaining);
    }

    /** Same as {@link #offsetFromTop(RecyclerView)}. */
    public static float getScrollOffsetTop(RecyclerView view) {
        return offsetFromTop(view);
    }

    /** Same as {@link #offsetFromBottom(RecyclerView)}. */
    public static float getScrollOffsetBottom(RecyclerView view) {
        return offsetFromBottom(view);
    }

    /** Same as {@link #offsetFromTop(RecyclerView)}. */
    public static float getTopInset(RecyclerView view) {
        return offsetFromTop(view);
    }

    /** Same as {@link #offsetFromBottom(RecyclerView)}. */
    public static float getBottomInset(RecyclerView view) {
        return offsetFromBottom(view);
    }

    /** Same as {@link #offsetFromTop(RecyclerView)}. */
    public static float getVisibleTop(RecyclerView view) {
        return offsetFromTop(view);
    }

    /** Same as {@link #offsetFromBottom(RecyclerView)}. */
    public static float getVisibleBottom(RecyclerView view) {
        return offsetFromBottom(view);
    }

    private static Object readField(RecyclerView view, String name, boolean recycler) {
        try {
            Field field = recycler ? recyclerField : stateField;
            if (field == null) {
                // getDeclaredField needs the exact private name declared on RecyclerView itself. A
                // field that is not there surfaces as IllegalStateException, never as null.
                field = RecyclerView.class.getDeclaredField(name);
                field.setAccessible(true);
                // The flag, not the name, picks the cache slot, so each caller must pair name and
                // flag the way getRecycler and getState do.
                if (recycler) {
                    recyclerField = field;
                } else {
                    stateField = field;
                }
            }
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("RecyclerView has no field " + name, e);
        }
    }

    /**
     * The recycler of the list, which the layout manager fills and scrolls with (the list keeps
     * it to itself; the layout manager only gets it during layout).
     */
    public static RecyclerView.Recycler getRecycler(RecyclerView view) {
        return (RecyclerView.Recycler) readField(view, "mRecycler", true);
    }

    /** The state of the list (item count, pre-layout, ...) that goes with its recycler. */
    public static RecyclerView.State getState(RecyclerView view) {
        return (RecyclerView.State) readField(view, "mState", false);
    }
}
