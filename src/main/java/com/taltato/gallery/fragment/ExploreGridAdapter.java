/*
 * Adapts a list to a grid for one of two host fragments, chosen by the constructor and recorded in
 * type. Type 0 serves an ExploreFragment with DrawableHolder items, and type 1 serves a
 * SceneGroupMediaSetGridFragment with MediaSetGridViewHolder items. Holder creation, binding and
 * change dispatch each switch on type, so every cast of fragment or holder depends on which
 * constructor built the adapter. A single-item replacement is applied to the holder already bound
 * to that item's key. Type 1 binding also drives its fragment's first-item scroll task and a
 * one-time layout-ready signal.
 */
package com.taltato.gallery.fragment;

import app.collection.ChangeAwareList;
import app.collection.ItemChange;
import app.collection.ListChange;
import app.collection.ValidatedList;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.HolderListAdapter;
import app.gallery.ui.DrawableHolder;
import app.gallery.ui.MediaSetGridViewHolder;
import app.media2.SceneGroupKey;
import app.task.ScheduledRunnable;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.protobuf.Preconditions;

import android.view.ViewGroup;

public final class ExploreGridAdapter extends HolderListAdapter {
    public final int type;
    public final MediaFragment fragment;
    public final int viewType;

    public ExploreGridAdapter(ExploreFragment fragment, ValidatedList list, int viewType) {
        super(list);
        this.type = 0;
        this.fragment = fragment;
        this.viewType = viewType;

        Preconditions.checkNotNull(list, "list");
    }

    public ExploreGridAdapter(SceneGroupMediaSetGridFragment fragment, int viewType, ChangeAwareList list) {
        super(list);
        this.type = 1;
        this.fragment = fragment;
        this.viewType = viewType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Type 0 keeps the base binding unchanged, while type 1 adds the scene-group side effects
        // in onSceneGroupItemBound.
        if (this.type != 1) {
            super.onBindViewHolder(holder, position);
        } else {
            onSceneGroupItemBound((MediaSetGridViewHolder) holder, position);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (type) {
            case 0:
                Preconditions.checkNotNull(parent, "parent");

                // The holder takes the viewType given at construction, not the parameter, so every
                // holder this adapter creates gets the same target.
                int target = this.viewType;
                ExploreFragment exploreFragment = (ExploreFragment) fragment;

                DrawableHolder holder = new DrawableHolder(exploreFragment, parent, target);
                holder.clickListener = new ExploreFragmentCallback(exploreFragment, 2);
                return holder;
            default:
                Preconditions.checkNotNull(parent, "parent");

                int viewTypeTarget = this.viewType;
                SceneGroupMediaSetGridFragment sceneGroupFragment = (SceneGroupMediaSetGridFragment) this.fragment;
                MediaSetGridViewHolder sceneHolder = new MediaSetGridViewHolder(sceneGroupFragment, parent, viewTypeTarget);
                sceneHolder.clickListener = new SceneGroupCallback(sceneGroupFragment, 2);
                return sceneHolder;
        }
    }

    @Override
    public void bindHolder(BindingHolder holder, int position) {
        if (this.type != 1) {
            super.bindHolder(holder, position);
        } else {
            onSceneGroupItemBound((MediaSetGridViewHolder) holder, position);
        }
    }

    @Override
    public final void dispatchEvent(ListChange e) {
        switch ( this.type) {
            case 0:
                Preconditions.checkNotNull(e, "e");
                // A change of exactly one REPLACED item is refreshed in place. The new element at
                // newIndex supplies a key, and the matcher finds the bound holder whose element
                // has that key. For example, a replacement at newIndex 5 refreshes the holder
                // showing the key of list.get(5) as position 5. When no holder with that key is
                // bound, or the change is of any other kind or count, the base dispatch handles
                // it.
                if (e.type == ItemChange.REPLACED && e.count == 1) {
                    SceneGroupKey module = (SceneGroupKey) this.list.get(e.newIndex);
                    DrawableHolder sceneHolder = (DrawableHolder) findHolder(new MediaSetKeyMatcher(module.key, 0));
                    if (sceneHolder != null) {
                        refreshHolder(sceneHolder, e.newIndex);
                        return;
                    }
                }

                super.dispatchEvent(e);
                return;
            default:
                Preconditions.checkNotNull(e, "e");
                if ( e.type == ItemChange.REPLACED && e.count == 1) {
                    SceneGroupKey module = (SceneGroupKey) this.list.get(e.newIndex);
                    // Matcher mode 2 casts to MediaSetGridViewHolder, just as mode 0 above casts
                    // to DrawableHolder; the mode must match the holder class this adapter type
                    // creates.
                    MediaSetGridViewHolder sceneHolder = (MediaSetGridViewHolder) findHolder(new MediaSetKeyMatcher(module.key, 2));
                    if (sceneHolder != null) {
                         refreshHolder(sceneHolder, e.newIndex);
                        return;
                    }
                }

                super.dispatchEvent(e);
                return;
        }
    }

    /**
     * Reached only from the type 1 binding paths, which matters because it casts fragment to
     * SceneGroupMediaSetGridFragment.
     */
    public void onSceneGroupItemBound(MediaSetGridViewHolder holder, int position) {
        // This calls super.bindHolder rather than this.bindHolder, because the override sends type
        // 1 straight back here and would recurse without end.
        super.bindHolder(holder, position);
        SceneGroupMediaSetGridFragment sceneGroupFragment = (SceneGroupMediaSetGridFragment) this.fragment;
        // The fragment's scroll animation task is posted each time the item at position 0 is
        // bound, including on rebinds.
        if (position == 0) {
            ScheduledRunnable.tryPostNow(sceneGroupFragment.scrollAnimationTask);
        }
        // The isLoaded flag limits scheduleLayoutReady to the first bind at any position, until
        // something else clears the flag.
        if (!sceneGroupFragment.isLoaded) {
            sceneGroupFragment.isLoaded = true;
            sceneGroupFragment.scheduleLayoutReady();
        }
    }
}
