/*
 * Layout-change listener that removes itself once its condition holds and then acts on its target.
 * Kinds 0 and 1 wait for a change in horizontal bounds and complete a TaskContext. Kind 2, set by
 * the fragment constructor, fires on the first layout and updates the fragment's rail focus.
 */
package com.taltato.gallery.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.property.PropertyKey;
import app.task.TaskContext;

public final class RecyclerLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final RecyclerView recyclerView;
    public final Object target;

    public RecyclerLayoutListener(final RecyclerView recyclerView, final TaskContext taskContext, final int kind) {
        this.kind = kind;
        this.recyclerView = recyclerView;
        this.target = taskContext;
    }

    public RecyclerLayoutListener(final MediaSetMediaGridFragment fragment, final RecyclerView recyclerView) {
        this.kind = 2;
        this.target = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onLayoutChange(View p0, int left, int top, int right, int bottom, int left2, int top2, int right2, int bottom2)
    {
        RecyclerView recyclerView = this.recyclerView;
        Object target = this.target;
        switch (kind)
        {
            case 0:
                // The last four arguments are the old bounds, so this fires when left or right
                // moved, for example right going from 1080 to 720. A change in top or bottom alone
                // keeps the listener registered.
                if (left != left2 || right != right2) {
                    recyclerView.removeOnLayoutChangeListener(this);
                    ((TaskContext)target).complete();
                }
                return;

            case 1:
                if (left != left2 || right != right2) {
                    recyclerView.removeOnLayoutChangeListener(this);
                    ((TaskContext)target).complete();
                }
                return;

            default:
                // Removal is from the reporting view rather than from the stored recycler view.
                p0.removeOnLayoutChangeListener(this);
                PropertyKey property = MediaSetMediaGridFragment.railPeekOffset;
                ((MediaSetMediaGridFragment)target).updateRailFocus(recyclerView);
                return;
        }
    }
}
