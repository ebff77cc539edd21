/*
 * Reacts to a Boolean change reported by a media grid, acting on the entry activity for one view
 * mode and one array slot. The mode field picks the branch. Branch 0 keeps a toolbar-hiding handle
 * in the activity's viewModeClosables slot while the value is true and releases it when the value
 * turns false, then refreshes the pager lock and footer bar. Any other mode acts only on false: it
 * either snaps the toolbar hidden or refreshes its visibility, then clears the slot in
 * viewModeStates.
 */
package app.entry.callbacks;

import app.protobuf.ToolbarAnimator;

import app.dispatch.GalleryActionRunnable;
import kotlin.jvm.functions.Function4;
import kotlin.Unit;
import app.property.PropertyKey;
import app.protobuf.Preconditions;

import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.EntryMediaGridFragment;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.view.ToolbarContainer;

import java.io.Closeable;

public final class EntryGridToggleHandler implements Function4 {
    /**
     * Branch selector for invoke: 0 runs the hide-handle branch, and every other value runs the
     * scroll-based toolbar branch.
     */
    public final int mode;
    public final EntryActivity activity;
    /**
     * Compared by reference (==) with the activity's current view-mode property, so toolbar and
     * pager work happens only while this exact instance is active.
     */
    public final ViewMode token;
    /**
     * Slot in viewModeClosables for mode 0 or in viewModeStates otherwise; an out-of-range value
     * throws ArrayIndexOutOfBoundsException, which propagates unchanged.
     */
    public final int index;
    public final EntryMediaGridFragment fragment;

    public EntryGridToggleHandler(EntryActivity activity, ViewMode token, int index, EntryMediaGridFragment fragment, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.token = token;
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object sender, Object key, Object oldValue, Object newValue) {
        try {
            Unit unit = Unit.INSTANCE;
            EntryMediaGridFragment fragment = this.fragment;
            int index = this.index;
            ViewMode token = this.token;
            EntryActivity activity = this.activity;
            int mode = this.mode;
            MediaGridFragment mediaGridFragment = (MediaGridFragment) sender;
            PropertyKey key0 = (PropertyKey) key;
            ((Boolean) oldValue).getClass();
            boolean boolValue = (Boolean) newValue;
            switch (mode) {
                case 0:

                    PropertyKey hdrEnabledProperty = EntryActivity.isHdrEnabledProperty;
                    Preconditions.checkParameterNotNull(key0, "<unused var>");
                    if (activity.getProperty(EntryActivity.viewModeProperty) == token) {
                        Closeable[] closeables = activity.viewModeClosables;
                        if (boolValue) {
                            // A repeated true keeps the first handle instead of hiding again, so
                            // each slot holds at most one handle.
                            if (closeables[index] == null) {
                                closeables[index] = activity.hideToolbar(true);
                            }
                        } else {
                            // False closes the stored handle, which may throw IOException, and
                            // empties the slot so a later true can hide again. The follow-up
                            // action is queued on the handler rather than run inside this
                            // callback.
                            Closeable closeable = closeables[index];
                            if (closeable != null) {
                                closeable.close();
                            }
                            closeables[index] = null;
                            activity.handler.post(new GalleryActionRunnable(2, fragment, activity));
                        }
                        activity.lockOrUnlockViewPager();
                        activity.updateFooterBar(true);
                    }
                    break;
                default:

                    PropertyKey hdrEnabledProperty2 = EntryActivity.isHdrEnabledProperty;
                    Preconditions.checkParameterNotNull(key0, "<unused var>");
                    if (!boolValue) {
                        Object currentMode = activity.getProperty(EntryActivity.viewModeProperty);
                        int[] viewModeStates = activity.viewModeStates;
                        if (currentMode == token) {
                            ToolbarContainer toolbarContainer = activity.toolbarContainer;
                            if (toolbarContainer != null) {
                                float lastVisibleBottom = MediaGridFragment.getLastVisibleBottom(fragment);
                                float firstVisibleTop = MediaGridFragment.getFirstVisibleTop(fragment);
                                // The slot's stored state and the grid's last-visible bottom and
                                // first-visible top decide the outcome: true hides the container
                                // through a listener, and false refreshes toolbar visibility.
                                if (ToolbarAnimator.shouldSnapToggle(activity, toolbarContainer, viewModeStates[index], lastVisibleBottom, firstVisibleTop)) {
                                    ToolbarContainer.setVisibleWithDefaults(toolbarContainer, false, new ToolbarLayoutListener(activity, 3), 1);
                                } else {
                                    activity.updateToolbarVisibility(true);
                                }
                            }
                        }
                        // Runs for every false value, even when another view mode is active, so
                        // the slot starts from zero on the next change.
                        viewModeStates[index] = 0;

                    }
                    break;

            }
            return unit;
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves invoke unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as from Closeable.close) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
