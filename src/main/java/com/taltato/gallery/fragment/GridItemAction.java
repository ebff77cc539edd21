/*
 * Runs when a grid task finishes, unless its cancellation source was cancelled. It drops the id's
 * entry from the fragment's map for this index. When removeIfToken reports a removal for this id
 * and token, it pushes the token onto the shared recycledTokens stack for reuse.
 */
package com.taltato.gallery.fragment;

import app.protobuf.LongSparseArrayUtil;

import android.util.LongSparseArray;

import app.task.CancellationSource;
import app.task.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class GridItemAction implements Function1 {
    public final Ref.ObjectRef holder;
    public final MediaGridFragment fragment;
    public final int index;
    public final long id;

    public GridItemAction(Ref.ObjectRef objectRef, MediaGridFragment mediaGridFragment, int i5, long j6) {
        this.holder = objectRef;
        this.fragment = mediaGridFragment;
        this.index = i5;
        this.id = j6;
    }

    @Override
    public final Object invoke(Object obj) {
        Intrinsics.checkNotNullParameter((Task) obj, "it");
        // A cancelled source leaves both the map and the recycle stack untouched; Unit is returned
        // either way.
        if (!((CancellationSource) this.holder.element).cancelled) {
            MediaGridFragment mediaGridFragment = this.fragment;
            LongSparseArray longSparseArray = mediaGridFragment.idIndexMaps[this.index];
            // The map slot for this index may be null, in which case nothing is removed or
            // recycled.
            if (longSparseArray != null && LongSparseArrayUtil.removeIfToken(longSparseArray, this.id, this.holder.element)) {
                MediaGridFragment.recycledTokens.push(this.holder.element);
            }
        }
        return Unit.INSTANCE;
    }
}
