/*
 * A RelativeLayout that never enters transient state: it ignores its own transient-state requests
 * and does not react to changes reported by its children.
 */
package com.taltato.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.protobuf.Preconditions;

public final class NonTransientRelativeLayout extends RelativeLayout {
    public NonTransientRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(attrs, "attrs");
    }

    @Override
    public final void childHasTransientStateChanged(View child, boolean value) {
        Preconditions.checkNotNullParameter(child, "child");
    }

    @Override // android.view.View
    public void setHasTransientState(boolean hasTransientState) {
    }
}
