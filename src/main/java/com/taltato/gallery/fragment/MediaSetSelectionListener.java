/*
 * Callback that takes a (model, request) pair, finds the media set whose key equals the request's
 * key in the held model's media set list, and hands it to the fragment's onMediaSelected. The two
 * kinds do the same search and differ only in the flag they pass: kind 0 passes false and every
 * other kind passes true. When no set matches, nothing is called. Both paths return Unit.INSTANCE.
 */
package com.taltato.gallery.fragment;

import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;

import app.protobuf.Preconditions;
import app.property.ChainedPropertyRef;
import kotlin.jvm.functions.Function2;
import app.media2.MediaSet;
import app.media2.PooledRequest;
import kotlin.Unit;

public final class MediaSetSelectionListener implements Function2 {
    public final SelectableMediaSetListFragment fragment;
    public final int kind;
    public final SelectableMediaSetListViewModel model;

    public MediaSetSelectionListener(SelectableMediaSetListViewModel selectableMediaSetListViewModel, SelectableMediaSetListFragment selectableMediaSetListFragment, int i9) {
        this.kind = i9;
        this.model = selectableMediaSetListViewModel;
        this.fragment = selectableMediaSetListFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        SelectableMediaSetListFragment selectableMediaSetListFragment = this.fragment;
        // The search reads the model given to the constructor; the model passed as the first
        // argument is only checked for null.
        MediaSetListViewModel mediaSetListViewModel = this.model;
        switch (this.kind) {
            case 0:
                SelectableMediaSetListViewModel selectableModel = (SelectableMediaSetListViewModel) obj;
                PooledRequest pooledRequest = (PooledRequest) obj2;
                ChainedPropertyRef chainedPropertyRef = SelectableMediaSetListFragment.propertyRef;
                Preconditions.checkNotNull(selectableModel, "<unused var>");
                Preconditions.checkNotNull(pooledRequest, "e");
                // The property must hold an Iterable of MediaSet; the loop iterates it without a
                // null check.
                Iterable<MediaSet> iterable = (Iterable) mediaSetListViewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY);
                MediaSet selected = null;
                // The first set with a matching key wins, so a later set with the same key is
                // never chosen.
                for (MediaSet mediaSet : iterable) {
                    if (Preconditions.areEqual(mediaSet.getKey(), pooledRequest.key)) {
                        selected = mediaSet;
                        break;
                    }
                }
                // With no match the fragment is not called, and the callback still returns Unit.
                if (selected != null) {
                    selectableMediaSetListFragment.onMediaSelected(selected, false);
                }
                return unit;
            // Same search as case 0, but the match is passed with true.
            default:
                SelectableMediaSetListViewModel selectableModel2 = (SelectableMediaSetListViewModel) obj;
                PooledRequest pooledRequest2 = (PooledRequest) obj2;
                ChainedPropertyRef chainedPropertyRef2 = SelectableMediaSetListFragment.propertyRef;
                Preconditions.checkNotNull(selectableModel2, "<unused var>");
                Preconditions.checkNotNull(pooledRequest2, "e");
                Iterable<MediaSet> iterable2 = (Iterable) mediaSetListViewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY);
                MediaSet selected2 = null;
                for (MediaSet mediaSet2 : iterable2) {
                    if (Preconditions.areEqual(mediaSet2.getKey(), pooledRequest2.key)) {
                        selected2 = mediaSet2;
                        break;
                    }
                }
                if (selected2 != null) {
                    selectableMediaSetListFragment.onMediaSelected(selected2, true);
                }
                return unit;
        }
    }
}
