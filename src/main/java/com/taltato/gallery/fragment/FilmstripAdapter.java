/*
 * Connects the filmstrip's change-aware media list to a RecyclerView and routes binding, unbinding
 * and list-change events to the owning FilmstripFragment. List changes go through dispatchEvent,
 * which can rebind holders in place or start a pending switch to a media key once it shows up in
 * the changed range. After every change it nudges the fragment's mediaContentTask. rebindingHolder
 * is set only during in-place rebinding, so bindHolder can tell the fragment the bind is a
 * refresh. Item ids and per-holder animators also come from the fragment.
 */
package com.taltato.gallery.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.util.StringFormatter;
import androidx.recyclerview.widget.RecyclerView;

import app.collection.ChangeAwareList;
import app.collection.ListChange;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.dispatch.MultiActionRunnable;
import kotlin.jvm.internal.Intrinsics;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.task.ScheduledRunnable;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.HolderListAdapter;
import app.gallery.ui.PlaceholderHolder;

public final class FilmstripAdapter extends HolderListAdapter {
    /**
     * Non-null only inside the in-place rebinding loop of dispatchEvent; bindHolder compares each
     * holder against it to pass rebinding=true to the fragment.
     */
    public BindingHolder rebindingHolder;
    public final FilmstripFragment fragment;

    public FilmstripAdapter(FilmstripFragment filmstripFragment, ChangeAwareList changeAwareList) {
        super(changeAwareList);
        Intrinsics.checkNotNullParameter(changeAwareList, "mediaList");
        this.fragment = filmstripFragment;
        // Stable ids from getItemId let RecyclerView keep each holder tied to the same media when
        // positions shift.
        setHasStableIds(true);
    }

    @Override // app.gallery.ui.HolderListAdapter
    public final void bindHolder(BindingHolder bindingHolder, int i) {
        super.bindHolder(bindingHolder, i);
        Object obj = this.list.get(i);
        FilmstripFragment filmstripFragment = this.fragment;
        // Identity check against the holder being rebound. The two inner branches only log
        // differently, depending on whether the element is a MediaInfo2, before binding with the
        // rebinding flag set.
        if (Intrinsics.areEqual(this.rebindingHolder, bindingHolder)) {
            if (obj instanceof MediaInfo2) {
                String str = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(filmstripFragment.getLogTag());
                String message = StringFormatter.concat("onBindViewHolder, rebinding view-holder of media ", ((MediaInfo2) obj).getKey());
                String logMessage;
                // Log.println rejects a null message, so the text "null" is substituted; level 5
                // is Log.WARN.
                if (message == null || (logMessage = message.toString()) == null) {
                    logMessage = "null";
                }
                Log.println(5, tag, logMessage);
            } else {
                String str2 = LogConfig.TAG;
                StringFormatter.log(filmstripFragment, 5, "onBindViewHolder, rebinding view-holder");
            }
            filmstripFragment.onBindViewHolder(bindingHolder, obj, true);
            return;
        }
        filmstripFragment.onBindViewHolder(bindingHolder, obj, false);
    }

    @Override // app.gallery.ui.HolderListAdapter
    public final void dispatchEvent(ListChange listChange) {
        Intrinsics.checkNotNullParameter(listChange, "e");
        // Branches on the change type's ordinal: 0 goes to the base class and then scans the range
        // for the pending switch target, 6 rebinds found holders without involving the base class,
        // and any other type goes only to the base class.
        int ordinal = listChange.type.ordinal();
        FilmstripFragment filmstripFragment = this.fragment;
        int i = listChange.count;
        int i2 = listChange.newIndex;
        if (ordinal == 0) {
            super.dispatchEvent(listChange);
            MediaKey mediaKey = filmstripFragment.pendingSwitchMedia;
            if (mediaKey != null) {
                // The affected range is [newIndex, newIndex + count); for example, newIndex 4 with
                // count 3 checks positions 4, 5 and 6.
                int i3 = i + i2;
                while (true) {
                    if (i2 >= i3) {
                        break;
                    }
                    Object obj = this.list.get(i2);
                    // Only the first matching MediaInfo2 triggers the switch. pendingSwitchMedia
                    // is cleared before posting, so a later change event cannot schedule the same
                    // switch again.
                    if ((obj instanceof MediaInfo2) && Intrinsics.areEqual(((MediaInfo2) obj).getKey(), mediaKey)) {
                        String str = LogConfig.TAG;
                        String tag = TaskUtils.galleryTag(filmstripFragment.getLogTag());
                        String message = "onListChanged, media " + mediaKey + " added at position " + i2 + ", switch to it";
                        String logMessage;
                        if (message == null || (logMessage = message.toString()) == null) {
                            logMessage = "null";
                        }
                        Log.println(5, tag, logMessage);
                        filmstripFragment.pendingSwitchMedia = null;
                        // Posted at the front of the handler queue so it runs ahead of already
                        // queued messages, after the base class has processed this change
                        // synchronously.
                        this.handler.postAtFrontOfQueue(new MultiActionRunnable(i2, 3, filmstripFragment));
                        break;
                    } else {
                        i2++;
                    }
                }
            }
        } else if (ordinal != 6) {
            super.dispatchEvent(listChange);
        } else {
            int i4 = i + i2;
            while (i2 < i4) {
                // Only positions that currently have a holder are rebound. The finally block
                // clears rebindingHolder even if binding throws, so later ordinary binds are not
                // treated as rebinds.
                BindingHolder foundHolder = findHolderAt(i2, false);
                if (foundHolder != null) {
                    this.rebindingHolder = foundHolder;
                    try {
                        bindViewHolder(foundHolder, i2);
                    } finally {
                        this.rebindingHolder = null;
                    }
                }
                i2++;
            }
        }
        // Runs for every change type, including changes that only rebind.
        ScheduledRunnable.tryPostNow(filmstripFragment.mediaContentTask);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final long getItemId(int i) {
        Object obj = this.list.get(i);
        // The id is whatever the fragment derives for the element; with stable ids enabled, it
        // must be unique per element for RecyclerView to match holders correctly.
        return this.fragment.getMediaId(obj);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemViewType(int i) {
        // Type 0 marks a MediaInfo2 item; any other element gets -1 and is given an empty
        // PlaceholderHolder view in onCreateViewHolder.
        if (this.list.get(i) instanceof MediaInfo2) {
            return 0;
        }
        return -1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindHolder((BindingHolder) viewHolder, i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        FilmstripFragment filmstripFragment = this.fragment;
        if (i == 0) {
            // Callbacks are wired once when the holder is created, not on each bind, and capture
            // only the fragment, so they hold no position-specific state.
            FilmstripMediaInfoItemViewHolder viewHolder = new FilmstripMediaInfoItemViewHolder(filmstripFragment, viewGroup);
            viewHolder.audioReadyListener = new FilmstripHolderAction(filmstripFragment, 1);
            viewHolder.lazyModeListener = new FilmstripHolderAction(filmstripFragment, 2);
            viewHolder.swipeHandler = new FilmstripItemSwipeHandler(filmstripFragment);
            viewHolder.hdrContentChangedListener = new FilmstripItemCallback2(filmstripFragment, 0);
            viewHolder.visibilityListener = new FilmstripHolderAction(filmstripFragment, 3);
            viewHolder.detailsToggleListener = new FilmstripHolderAction(filmstripFragment, 4);
            viewHolder.mediaDragListener = new FilmstripItemCallback2(filmstripFragment, 1);
            viewHolder.holdStateCallback = new FilmstripItemCallback2(filmstripFragment, 2);
            viewHolder.detailsOpenedCallback = new FilmstripItemCallback2(filmstripFragment, 3);
            viewHolder.validContentChangedListener = new FilmstripItemCallback2(filmstripFragment, 4);
            viewHolder.contentRenderedListener = new FilmstripHolderAction(filmstripFragment, 5);
            viewHolder.displayBoundsChangedListener = new FilmstripScrollCallback(filmstripFragment, 0);
            viewHolder.scrollCallback = new FilmstripScrollCallback(filmstripFragment, 1);
            viewHolder.touchFilter = new FilmstripTouchHandler(filmstripFragment, 0);
            viewHolder.videoDurationReadyListener = new FilmstripItemCallback2(filmstripFragment, 5);
            viewHolder.videoProgressChangedListener = new FilmstripItemCallback2(filmstripFragment, 6);
            viewHolder.videoStateChangedListener = new FilmstripItemCallback2(filmstripFragment, 7);
            viewHolder.viewModeChangedListener = new FilmstripItemCallback2(filmstripFragment, 8);
            viewHolder.detailsStateListener = new FilmstripItemCallback2(filmstripFragment, 9);
            return viewHolder;
        }
        // Non-media elements get a bare View with no content.
        Context context = filmstripFragment.requireContext();
        return new PlaceholderHolder(new View(context));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Recycling goes through unbindHolder, so a pending animator owned by this holder is
        // cancelled first.
        unbindHolder((BindingHolder) viewHolder);
    }

    @Override // app.gallery.ui.HolderListAdapter
    public final void unbindHolder(BindingHolder bindingHolder) {
        Intrinsics.checkNotNullParameter(bindingHolder, "holder");
        // Only a holder still bound to an element is checked for a pending animator. Removing it
        // from pendingAnimators before cancelling keeps recycled holders out of the map.
        if (bindingHolder.element != null) {
            CommonFilmstripFragment filmstripFragment = (CommonFilmstripFragment) this.fragment;
            filmstripFragment.getClass();
            if (bindingHolder instanceof FilmstripMediaInfoItemViewHolder) {
                ValueAnimator valueAnimator = (ValueAnimator) filmstripFragment.pendingAnimators.remove(bindingHolder);
                if (valueAnimator != null) {
                    String str = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag(filmstripFragment.getLogTag()), "onUnbindViewHolder, cancel animation of resetting media translation and scaling");
                    valueAnimator.cancel();
                }
            }
        }
        // Base unbinding runs last, after this holder's animator has been dealt with.
        super.unbindHolder(bindingHolder);
    }
}
