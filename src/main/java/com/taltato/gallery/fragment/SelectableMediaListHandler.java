/*
 * Turns Kotlin two-argument callbacks into selection updates on a SelectableMediaListFragment.
 * Both branches take a view model and a PooledMediaSet and pass the set's keys to
 * onMediaKeysSelected; classId 0 passes false and any other value passes true.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.SelectableMediaListViewModel;

import app.media2.PooledMediaSet;
import app.property.ChainedPropertyRef;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class SelectableMediaListHandler implements Function2 {
    public final int classId;
    public final SelectableMediaListFragment fragment;

    public SelectableMediaListHandler(SelectableMediaListFragment selectableMediaListFragment, int i) {
        this.classId = i;
        this.fragment = selectableMediaListFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        SelectableMediaListFragment fragment = this.fragment;
        int i = this.classId;
        // Both casts happen before the switch, so each branch fails alike on a wrong argument
        // type; the view model is only checked for null.
        SelectableMediaListViewModel selectableMediaListViewModel = (SelectableMediaListViewModel) obj;
        PooledMediaSet PooledMediaSet = (PooledMediaSet) obj2;
        switch (i) {
            case 0:
                ChainedPropertyRef chainedPropertyRef = SelectableMediaListFragment.selectionLink;
                Intrinsics.checkNotNullParameter(selectableMediaListViewModel, "<unused var>");
                Intrinsics.checkNotNullParameter(PooledMediaSet, "e");
                // classId 0 reports the keys with false, while the default branch below reports
                // them with true.
                fragment.onMediaKeysSelected(PooledMediaSet.keys, false);
                return unit;
            default:
                ChainedPropertyRef chainedPropertyRef2 = SelectableMediaListFragment.selectionLink;
                Intrinsics.checkNotNullParameter(selectableMediaListViewModel, "<unused var>");
                Intrinsics.checkNotNullParameter(PooledMediaSet, "e");
                fragment.onMediaKeysSelected(PooledMediaSet.keys, true);
                return unit;
        }
    }
}
