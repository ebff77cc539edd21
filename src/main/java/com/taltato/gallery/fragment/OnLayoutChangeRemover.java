/*
 * A one-shot layout listener. The first layout pass that changes the view's bounds removes the
 * listener stored in listenerHolder and then runs a follow-up chosen by type. Types 0 and 1
 * resolve the captured TaskContext with the view group. Any other type reapplies the captured
 * MediaSetMediaGridFragment's current view mode.
 */
package com.taltato.gallery.fragment;

import app.property.PropertyKey;
import app.event.AppPrefs;
import app.task.TaskContext;
import app.gallery.filter.ViewMode2;
import kotlin.jvm.internal.Ref.ObjectRef;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class OnLayoutChangeRemover implements View.OnLayoutChangeListener {

    public final int type;
    public final View view;
    /**
     * The listener to remove is reached through an ObjectRef, so the reference can be filled in
     * after this object is built; onLayoutChange removes whatever listener it holds at that
     * moment.
     */
    public final ObjectRef listenerHolder;
    public final Object target;

    public OnLayoutChangeRemover(View view, ObjectRef listenerHolder, Object target, int type) {
        this.type = type;
        this.view = view;
        this.listenerHolder = listenerHolder;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int type = this.type;
        Object captured = this.target;
        View targetView = this.view;
        ObjectRef holder = this.listenerHolder;

        switch (type) {
            case 0:
                AppPrefs prefKey = MediaGridFragment.mediaListKey;
                // A pass that leaves all four bounds equal to the old ones keeps the listener
                // attached for the next pass.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    View.OnLayoutChangeListener listener = (View.OnLayoutChangeListener) holder.element;
                    ViewGroup viewGroup = (ViewGroup) targetView;

                    // The listener is removed before the follow-up runs, so it stays detached even
                    // if resolve throws.
                    viewGroup.removeOnLayoutChangeListener(listener);
                    ((TaskContext) captured).resolve(viewGroup);
                }
                return;
            case 1:
                AppPrefs keyVal = MediaSetGridFragment.mediaSetListViewScrolledTag;
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    View.OnLayoutChangeListener listener = (View.OnLayoutChangeListener) holder.element;
                    ViewGroup viewGroup = (ViewGroup) targetView;

                    viewGroup.removeOnLayoutChangeListener(listener);
                    ((TaskContext) captured).resolve(viewGroup);
                }
                return;
            default:
                PropertyKey configKey = MediaSetMediaGridFragment.mediaSetMediaGridKey;
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    View.OnLayoutChangeListener listener = (View.OnLayoutChangeListener) holder.element;
                    // Type 2 needs a TextView as the view and a MediaSetMediaGridFragment as the
                    // target, or these casts fail.
                    TextView textView = (TextView) targetView;

                    textView.removeOnLayoutChangeListener(listener);
                    PropertyKey vmProp = MediaGridFragment.viewModeKey;
                    MediaSetMediaGridFragment fragment = (MediaSetMediaGridFragment) captured;

                    // The view mode is reapplied from the fragment's current property, read at
                    // layout time rather than at construction.
                    fragment.updateViewMode((ViewMode2) fragment.getProperty(vmProp));
                }
                return;
        }
    }

}
