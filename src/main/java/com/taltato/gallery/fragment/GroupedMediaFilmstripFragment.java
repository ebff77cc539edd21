/*
 * Shows the members of one grouped media item in a filmstrip and keeps the group's media key and
 * media info in step between the fragment and its GroupedMediaFilmstripViewModel. The key is
 * pushed to or pulled from the view model when it is bound, saved to and restored from instance
 * state, and every key change through setProperty is forwarded to the view model. On each position
 * change, thumbnails in a window around the current item are preloaded nearest first, and loads
 * that fall out of the window are cancelled; two maps take turns holding the running loads. The
 * cover menu item sets the current member as the group's cover through the media manager. The view
 * model's cover-setting flag allows one such request at a time and controls whether the item is
 * enabled.
 */
package com.taltato.gallery.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.taltato.gallery.R;
import com.taltato.gallery.lifecycle.GroupedMediaFilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.lifecycle.ViewModel;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.MutableMediaSource;

import app.gallery.filter.MediaStateCallback;
import app.gallery.filter.TaskResultHandler;
import app.media.MediaTask;
import app.core.BaseComponent;
import app.core.LazyComponent;
import app.util.MediaFocusChecker;
import app.media2.CoverUpdateTask;
import app.media2.BurstGroup;
import app.media2.MediaItemDetails;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaEvents;
import app.media2.MediaSetState;
import app.media2.MediaKeyIds;
import app.media2.ThumbnailSize;
import app.property.PropertyKey;
import app.util.StringFormatter;
import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskPriority;
import app.task.TaskState;
import app.collection.ChangeAwareList;
import app.collection.TaskUtils;
import app.gallery.ui.FilmstripMediaInfoItemViewHolder;
import app.gallery.ui.FilmstripViewHolder;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class GroupedMediaFilmstripFragment extends CommonFilmstripFragment<GroupedMediaFilmstripViewModel> {

    /**
     * Fixed in the constructor and returned by getPrimaryMenuResId; the secondary id below is set
     * up the same way.
     */
    public final int primaryMenuResId;

    public final int secondaryMenuResId;

    /**
     * Set by registerMenuItem when the item's id is R.id.cover; while it is null,
     * handleMenuItemClick never matches it and updateMenuItemsState skips it.
     */
    public MenuItem coverMenuItem;

    // Cancellation sources of the thumbnail loads that are currently running, by media key
    public HashMap<MediaKey, CancellationSource> thumbnailLoadingSources = new HashMap<>();

    // Emptied map kept for reuse on the next preload pass
    public HashMap<MediaKey, CancellationSource> spareLoadingSources;

    /**
     * Holds a MediaContainer; the key of its parent drives the play icon, the cover item's enabled
     * state and filmstrip action 7 in setValue.
     */
    public static final PropertyKey MEDIA_INFO_PROPERTY = new PropertyKey(GroupedMediaFilmstripFragment.class, "MediaInfo", null, 48);

    /**
     * Key of the group being shown; saved under "media_key" and mirrored into the view model's
     * PROP_MEDIA_KEY by setProperty.
     */
    public static final PropertyKey MEDIA_KEY_PROPERTY = new PropertyKey(GroupedMediaFilmstripFragment.class, "MediaKey", null, 56);

    // The media info key under the name the thumbnail-bar action reads.
    public static final PropertyKey mediaInfoProperty = MEDIA_INFO_PROPERTY;

    /**
     * New loads take sources from the end of this deque before creating new ones; 32 is only the
     * deque's initial capacity.
     */
    public final kotlin.collections.ArrayDeque cancellationSourcePool = new kotlin.collections.ArrayDeque(32);

    /**
     * The MediaSetState is resolved on first use in onCurrentPositionChanged, not when the
     * fragment is constructed.
     */
    public final LazyComponent mediaSetStateLazy = new LazyComponent(MediaSetState.class, false, null);

    public GroupedMediaFilmstripFragment() {
        super(GroupedMediaFilmstripViewModel.class);
        this.primaryMenuResId = 2131689477;
        this.secondaryMenuResId = 2131689478;
    }

    // Preloads thumbnails around the given position, nearest items first
    @Override
    public final void onCurrentPositionChanged(ChangeAwareList changeAwareList, int position) {
        super.onCurrentPositionChanged(changeAwareList, position);
        int size = changeAwareList.size();
        ThumbnailSize thumbnailSize = ThumbnailSize.GRID_CELL_OUTER;
        // Builds a window of up to 21 positions and shifts it inside [0, size-1]. Example with
        // size 50: position 3 gives start -7 and end 13, so end becomes min(49, 20) = 20 and start
        // becomes 0. Position 48 gives start 38 and end 58, so start becomes max(0, 38 - 9) = 29
        // and end becomes 49.
        int start = position - 10;
        int end = position + 10;
        if (start < 0) {
            end = Math.min(size - 1, end - start);
            start = 0;
        }
        if (end >= size) {
            start = Math.max(0, start - (end - (size - 1)));
            end = size - 1;
        }
        // The walk moves outward from the current position, so the current item itself is never
        // preloaded here.
        int before = position - 1;
        int after = position + 1;
        // map holds the loads from the previous pass; map2 (the spare map when one exists)
        // collects every load that stays running after this pass.
        HashMap<MediaKey, CancellationSource> map = this.thumbnailLoadingSources;
        HashMap<MediaKey, CancellationSource> map2 = this.spareLoadingSources;
        if (map2 != null) {
            this.spareLoadingSources = null;
        } else {
            map2 = new HashMap<>();
        }
        MediaSetState mediaSetState = (MediaSetState) this.mediaSetStateLazy.getValue();
        this.thumbnailLoadingSources = map2;
        this.spareLoadingSources = null;
        boolean hasMore;
        // Each iteration handles at most one item below and one above the position. The loop ends
        // only when both sides have passed their window bounds, so a lopsided window still gets
        // walked to its far end.
        do {
            kotlin.collections.ArrayDeque pool = this.cancellationSourcePool;
            if (before >= start) {
                Object obj = changeAwareList.get(before);
                // List entries that are not MediaInfo2 are skipped, but the index still moves on.
                MediaInfo2 mediaInfo2 = obj instanceof MediaInfo2 ? (MediaInfo2) obj : null;
                if (mediaInfo2 != null) {
                    MediaKey key = mediaInfo2.getKey();
                    // A load already running for this key moves to the new map and is not
                    // restarted; because it leaves the old map, the cancel loop below does not
                    // touch it.
                    CancellationSource remove = map.remove(key);
                    if (remove != null) {
                        getLogTag();
                        map2.put(key, remove);
                    } else if (MediaFocusChecker.isThumbnailCached(mediaSetState, mediaInfo2, thumbnailSize, MediaKeyIds.readyKey, 4)) {
                        getLogTag();
                    } else {
                        getLogTag();
                        CancellationSource cancellationSource;
                        if (!pool.isEmpty()) {
                            cancellationSource = (CancellationSource) pool.removeLast();
                        } else {
                            cancellationSource = new CancellationSource();
                        }
                        // The source is registered under the key before the load starts; the
                        // continuation is built with the key, source and item, and the last
                        // argument is 0 here and 1 on the upper side.
                        map2.put(key, cancellationSource);
                        MediaFocusChecker.loadMedia(mediaSetState, mediaInfo2, thumbnailSize, cancellationSource, MediaKeyIds.decodeKey, 4).addContinuation(new MediaRemovalHandler(this, key, cancellationSource, mediaInfo2, 0));
                    }
                }
                before--;
                hasMore = true;
            } else {
                hasMore = false;
            }
            if (after <= end) {
                Object obj2 = changeAwareList.get(after);
                MediaInfo2 mediaInfo22 = obj2 instanceof MediaInfo2 ? (MediaInfo2) obj2 : null;
                if (mediaInfo22 != null) {
                    MediaKey key2 = mediaInfo22.getKey();
                    CancellationSource remove2 = map.remove(key2);
                    if (remove2 != null) {
                        getLogTag();
                        map2.put(key2, remove2);
                    } else if (MediaFocusChecker.isThumbnailCached(mediaSetState, mediaInfo22, thumbnailSize, MediaKeyIds.readyKey, 4)) {
                        getLogTag();
                    } else {
                        getLogTag();
                        CancellationSource cancellationSourceCreate = !pool.isEmpty() ? (CancellationSource) pool.removeLast() : new CancellationSource();
                        map2.put(key2, cancellationSourceCreate);
                        MediaFocusChecker.loadMedia(mediaSetState, mediaInfo22, thumbnailSize, cancellationSourceCreate, MediaKeyIds.decodeKey, 4).addContinuation(new MediaRemovalHandler(this, key2, cancellationSourceCreate, mediaInfo22, 1));
                    }
                }
                after++;
                hasMore = true;
            }
        } while (hasMore);
        // Any key still in the old map was not reached in this pass, usually because it is now
        // outside the window, so its load is cancelled.
        for (Map.Entry<MediaKey, CancellationSource> entry : map.entrySet()) {
            MediaKey mediaKey = entry.getKey();
            CancellationSource cancellationSource3 = entry.getValue();
            getLogTag();
            cancellationSource3.cancel();
        }
        // The cleared old map becomes the spare for the next pass, so the two maps alternate and a
        // pass allocates no new map while a spare exists.
        map.clear();
        this.spareLoadingSources = map;
    }

    @Override
    public final void setValue(PropertyKey property, Object oldValue, Object newValue) {
        app.protobuf.Preconditions.g(property, "property");
        super.setValue(property, oldValue, newValue);
        if (property.equals(MEDIA_INFO_PROPERTY)) {
            MediaContainer mediaContainer = newValue instanceof MediaContainer ? (MediaContainer) newValue : null;
            MediaInfo2 parent = mediaContainer != null ? mediaContainer.getParent() : null;
            performFilmstripAction(new SwitchedFunction(7, parent != null ? parent.getKey() : null));
        }
    }

    @Override
    public final void bindViewModel(GroupedMediaFilmstripViewModel viewModel) {
        GroupedMediaFilmstripViewModel groupedMediaFilmstripViewModel = (GroupedMediaFilmstripViewModel) viewModel;
        app.protobuf.Preconditions.g(groupedMediaFilmstripViewModel, "viewModel");
        bindFilmstripViewModel(groupedMediaFilmstripViewModel);
        addCloseable(groupedMediaFilmstripViewModel.getPropertyObserver(MediaViewModel.isSettingCoverOfMediaProperty, new FragmentActionHandler(this, 1)));
        PropertyKey mediaKeyProperty = MEDIA_KEY_PROPERTY;
        MediaKey mediaKey = (MediaKey) getPropertyValue(mediaKeyProperty);
        if (mediaKey != null) {
            groupedMediaFilmstripViewModel.setPropertyValue(GroupedMediaFilmstripViewModel.PROP_MEDIA_KEY, mediaKey);
        } else {
            super.setProperty(mediaKeyProperty, groupedMediaFilmstripViewModel.getProperty(GroupedMediaFilmstripViewModel.PROP_MEDIA_KEY));
        }
        Fragment.bindProperty(this, groupedMediaFilmstripViewModel, GroupedMediaFilmstripViewModel.PROP_MEDIA_INFO, MEDIA_INFO_PROPERTY);
        Fragment.bindProperty(this, groupedMediaFilmstripViewModel, GroupedMediaFilmstripViewModel.PROP_MEDIA_KEY, MEDIA_KEY_PROPERTY);
    }

    @Override
    public final boolean supportsThumbnailBar() {
        // Returning false turns off the thumbnail bar for grouped media.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The key is restored before super.onCreate. If no view model is set yet, setProperty
        // stores the key only on the fragment, and bindViewModel pushes it to the view model
        // later.
        if (savedInstanceState != null) {
            MediaKey mediaKey = savedInstanceState.getParcelable("media_key", MediaKey.class);
            if (mediaKey != null) {
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = StringFormatter.append("onCreate, restored media: ", mediaKey);
                String text;
                if (message == null || (text = message.toString()) == null) {
                    text = "null";
                }
                // Priority 5 is Android's warning level.
                Log.println(5, tag, text);
                setProperty(MEDIA_KEY_PROPERTY, mediaKey);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDetach() {
        // Cancels every running preload before the base class detaches; the spare map and the
        // source pool are left as they are.
        for (Map.Entry<MediaKey, CancellationSource> entry : this.thumbnailLoadingSources.entrySet()) {
            MediaKey mediaKey = entry.getKey();
            CancellationSource cancellationSource = entry.getValue();
            getLogTag();
            cancellationSource.cancel();
        }
        this.thumbnailLoadingSources.clear();
        super.onDetach();
    }

    @Override
    public final int getPrimaryMenuResId() {
        return this.primaryMenuResId;
    }

    @Override
    public final int getSecondaryMenuResId() {
        return this.secondaryMenuResId;
    }

    @Override
    public final void setProperty(PropertyKey property, Object value) {
        app.protobuf.Preconditions.g(property, "property");
        if (property.equals(MEDIA_KEY_PROPERTY)) {
            GroupedMediaFilmstripViewModel groupedMediaFilmstripViewModel = (GroupedMediaFilmstripViewModel) this.viewModel;
            MediaKey noKey = null;
            if (groupedMediaFilmstripViewModel != null) {
                groupedMediaFilmstripViewModel.setPropertyValue(GroupedMediaFilmstripViewModel.PROP_MEDIA_KEY, value instanceof MediaKey ? (MediaKey) value : null);
            }
            super.setProperty(property, value instanceof MediaKey ? (MediaKey) value : noKey);
            return;
        }
        super.setProperty(property, value);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // A key is written under "media_key" only when it is non-null, which is the same name
        // onCreate reads back.
        MediaKey mediaKey = (MediaKey) getPropertyValue(MEDIA_KEY_PROPERTY);
        if (mediaKey != null) {
            String tag = TaskUtils.galleryTag(getLogTag());
            String message = StringFormatter.append("onSaveInstanceState, media: ", mediaKey);
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(5, tag, text);
            bundle.putParcelable("media_key", mediaKey);
        }
    }

    @Override
    public final void onBindThumbnail(FilmstripViewHolder filmstripViewHolder, MediaInfo2 mediaInfo2, int position) {
        super.onBindThumbnail(filmstripViewHolder, mediaInfo2, position);
        // The parent key is null when there is no container or the container has no parent; the
        // holder's play-icon visibility comes from Preconditions.a applied to that key and this
        // item's key.
        MediaContainer mediaContainer = (MediaContainer) getPropertyValue(MEDIA_INFO_PROPERTY);
        MediaInfo2 parent;
        MediaKey parentKey;
        if (mediaContainer != null && (parent = mediaContainer.getParent()) != null) {
            parentKey = parent.getKey();
        } else {
            parentKey = null;
        }
        filmstripViewHolder.setPlayIconVisible(app.protobuf.Preconditions.a(parentKey, mediaInfo2.getKey()));
    }

    @Override
    public final boolean handleMenuItemClick(MenuItem menuItem) {
        app.protobuf.Preconditions.g(menuItem, "item");
        // Only the cover item is handled here; any other item goes to the base class. The method
        // returns false when the group key, the current item or the view model is missing.
        if (menuItem.equals(this.coverMenuItem)) {
            MediaKey mediaKey = (MediaKey) getPropertyValue(MEDIA_KEY_PROPERTY);
            if (mediaKey != null) {
                MediaInfo2 mediaInfo2 = (MediaInfo2) getPropertyValue(FilmstripFragment.currentMediaInfo);
                if (mediaInfo2 != null) {
                    stopThumbnailBarScroll();
                    GroupedMediaFilmstripViewModel groupedMediaFilmstripViewModel = (GroupedMediaFilmstripViewModel) this.viewModel;
                    if (groupedMediaFilmstripViewModel != null) {
                        MediaKey key = mediaInfo2.getKey();
                        app.protobuf.Preconditions.g(key, "coverKey");
                        app.protobuf.Preconditions.y(groupedMediaFilmstripViewModel);
                        PropertyKey settingCoverProperty = MediaViewModel.isSettingCoverOfMediaProperty;
                        // The cover-setting flag allows only one request at a time: while it is
                        // true, a second click logs a warning and returns false without starting
                        // anything.
                        if ((Boolean) groupedMediaFilmstripViewModel.getProperty(settingCoverProperty)) {
                            Log.println(5, TaskUtils.galleryTag(groupedMediaFilmstripViewModel.getLogTag()), "setFavoriteOnMedia, there is another cover setting");
                            return false;
                        }
                        // The flag is raised before the request is built. It is lowered here only
                        // when the task has already faulted; otherwise the MediaStateCallback
                        // continuation added at the end receives the view model.
                        groupedMediaFilmstripViewModel.setProperty(settingCoverProperty, Boolean.TRUE);
                        MediaEvents mediaManager = groupedMediaFilmstripViewModel.getMediaManager();
                        CancellationToken cancellationToken = CancellationToken.EMPTY;
                        MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) mediaManager;
                        app.protobuf.Preconditions.g(cancellationToken, "cancellationToken");
                        // The source is looked up by the key's source name. An unknown source
                        // yields a failed task with IllegalArgumentException, and a source that is
                        // not a MutableMediaSource yields UnsupportedOperationException.
                        MediaSource source = mediaManagerImpl.getMediaSource(mediaKey.sourceName);
                        Task coverMediaAsync;
                        setCover: {
                            if (source != null) {
                                if (source instanceof MutableMediaSource) {
                                    MutableMediaSource mutableSource = (MutableMediaSource) source;
                                    String mediaId = mediaKey.mediaId;
                                    // A MutableMediaSource is cast straight to
                                    // MediaStoreMediaSource, so any other mutable source class
                                    // throws ClassCastException here.
                                    MediaStoreMediaSource mediaStoreSource = (MediaStoreMediaSource) mutableSource;
                                    app.protobuf.Preconditions.g(mediaId, "mediaId");
                                    app.protobuf.Preconditions.y(mediaStoreSource);
                                    // The group must exist in the source's mediaInfoByKey map and
                                    // must be a BurstGroup; otherwise a failed task is returned.
                                    MediaInfo2 groupInfo = (MediaInfo2) mediaStoreSource.mediaInfoByKey.get(mediaId);
                                    if (groupInfo == null) {
                                        String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                        String message = StringFormatter.concat("setCoverMediaAsync, media ", mediaId, " not found");
                                        String text;
                                        if (message == null || (text = message.toString()) == null) {
                                            text = "null";
                                        }
                                        Log.println(6, tag, text);
                                        String error = StringFormatter.concat("Media ", mediaId, " not found.");
                                        coverMediaAsync = TaskUtils.failedTask(MediaContainer.class, new IllegalArgumentException(error));
                                    } else if (!(groupInfo instanceof BurstGroup)) {
                                        String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                        String message = "setCoverMediaAsync, cannot set cover of media ".concat(mediaId);
                                        String text;
                                        if (message == null || (text = message.toString()) == null) {
                                            text = "null";
                                        }
                                        Log.println(6, tag, text);
                                        String error = StringFormatter.concat("Cannot set cover of media ", mediaId, ".");
                                        coverMediaAsync = TaskUtils.failedTask(MediaContainer.class, new IllegalArgumentException(error));
                                    } else if (cancellationToken.cancelled) {
                                        String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                        String message = StringFormatter.concat("setCoverMediaAsync, setting cover of media ", mediaId,
                                                " has already been cancelled");
                                        String text;
                                        if (message == null || (text = message.toString()) == null) {
                                            text = "null";
                                        }
                                        Log.println(5, tag, text);
                                        coverMediaAsync = TaskUtils.cancelledTask(MediaContainer.class);
                                    } else {
                                        // Scans the burst frames for the current item's key. If it
                                        // is already the cover, an already-succeeded task holding
                                        // the group is returned and no work is scheduled.
                                        // Otherwise its index is recorded; for frames [A, B, C]
                                        // with B current and not the cover, coverIndex becomes 1.
                                        List subMedia = ((BurstGroup) groupInfo).frames;
                                        kotlin.jvm.internal.Ref.IntRef coverIndex = new kotlin.jvm.internal.Ref.IntRef();
                                        coverIndex.element = -1;
                                        int count = ((Collection) subMedia).size();
                                        int index = 0;
                                        while (index < count) {
                                            MediaItemDetails member = (MediaItemDetails) subMedia.get(index);
                                            if (!app.protobuf.Preconditions.a(member.getKey(), key)) {
                                                index++;
                                                continue;
                                            }
                                            if (member.isCover()) {
                                                // Already the cover, nothing to change
                                                coverMediaAsync = new Task(MediaContainer.class, null, TaskState.SUCCEEDED, groupInfo, null);
                                                break setCover;
                                            }
                                            coverIndex.element = index;
                                            break;
                                        }
                                        // An index still at -1 means the current item is not one
                                        // of the group's frames.
                                        if (coverIndex.element < 0) {
                                            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                            String message = "setCoverMediaAsync, media " + key
                                                    + " not found in sub media of " + mediaId;
                                            String text;
                                            if (message == null || (text = message.toString()) == null) {
                                                text = "null";
                                            }
                                            Log.println(6, tag, text);
                                            String keyText = String.valueOf(key);
                                            String error = "Media " + keyText + " not found in sub media of " + mediaId + ".";
                                            coverMediaAsync = TaskUtils.failedTask(MediaContainer.class, new IllegalArgumentException(error));
                                        } else {
                                            String tag = TaskUtils.galleryTag("MediaStoreMediaSource");
                                            String message = "setCoverMediaAsync, start setting cover of media " + mediaId + " to "
                                                    + key;
                                            String text;
                                            if (message == null || (text = message.toString()) == null) {
                                                text = "null";
                                            }
                                            Log.println(3, tag, text);
                                            // CoverUpdateTask runs on the source's executor at
                                            // HIGH priority with the recorded index. MediaTask
                                            // then turns the result into a MediaContainer on the
                                            // source's handler, and TaskResultHandler is attached
                                            // to that final task.
                                            Executor executor = mediaStoreSource.getExecutor();
                                            BaseComponent component = mediaStoreSource;
                                            coverMediaAsync = TaskUtils.runAsync(kotlin.Unit.class, executor, TaskPriority.HIGH, cancellationToken, new CoverUpdateTask(cancellationToken, mediaId, component, subMedia, coverIndex, 0))
                                                    .continueWith(MediaContainer.class, component.getHandler(), CancellationToken.EMPTY, new MediaTask(component, mediaId, key, 9));
                                            coverMediaAsync.addContinuation(new TaskResultHandler(component, mediaId, key, 12));
                                        }
                                    }
                                } else {
                                    String tag = TaskUtils.galleryTag("MediaManager");
                                    String message = StringFormatter.concat("setCoverMediaAsync, immutable media source: ", mediaKey.sourceName);
                                    String text;
                                    if (message == null || (text = message.toString()) == null) {
                                        text = "null";
                                    }
                                    Log.println(6, tag, text);
                                    String error = StringFormatter.concat("Immutable media source: ", mediaKey.sourceName, ".");
                                    coverMediaAsync = TaskUtils.failedTask(MediaContainer.class, new UnsupportedOperationException(error));
                                }
                            } else {
                                String tag = TaskUtils.galleryTag("MediaManager");
                                String message = StringFormatter.concat("setCoverMediaAsync, unknown media source: ", mediaKey.sourceName);
                                String text;
                                if (message == null || (text = message.toString()) == null) {
                                    text = "null";
                                }
                                Log.println(6, tag, text);
                                String error = StringFormatter.concat("Unknown media source: ", mediaKey.sourceName, ".");
                                coverMediaAsync = TaskUtils.failedTask(MediaContainer.class, new IllegalArgumentException(error));
                            }
                        }
                        // Only a task that has already faulted is caught here, which covers the
                        // failed tasks built above; a failure that comes later reaches the
                        // continuation added below.
                        if (coverMediaAsync.isFaulted()) {
                            groupedMediaFilmstripViewModel.setProperty(MediaViewModel.isSettingCoverOfMediaProperty, Boolean.FALSE);
                            return false;
                        }
                        coverMediaAsync.addContinuation(new MediaStateCallback(groupedMediaFilmstripViewModel, 0));
                        return true;
                    }
                }
            }
            return false;
        }
        return super.handleMenuItemClick(menuItem);
    }

    /**
     * The cover item follows the cover-setting state of the view model.
     */
    public final void refreshFilmstrip() {
        updateMenuItemsState();
    }

    @Override
    public final boolean onMediaTouchEvent(FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder, MediaInfo2 mediaInfo2, MotionEvent e2) {
        app.protobuf.Preconditions.g(filmstripMediaInfoItemViewHolder, "holder");
        app.protobuf.Preconditions.g(mediaInfo2, "mediaInfo");
        app.protobuf.Preconditions.g(e2, "e2");
        // Touch events on a media item are never consumed.
        return false;
    }

    @Override
    public final void registerMenuItem(ViewGroup viewGroup, MenuItem menuItem) {
        app.protobuf.Preconditions.g(menuItem, "menuItem");
        super.registerMenuItem(viewGroup, menuItem);
        if (menuItem.getItemId() == R.id.cover) {
            this.coverMenuItem = menuItem;
        }
    }

    @Override
    public final void updateMenuItemsState() {
        // The cover item is disabled while no view model is bound or a cover request is in flight.
        // Otherwise it is enabled from the negated Preconditions.a result for the parent key and
        // the current item's key, with null used for a missing container, parent or item.
        boolean enabled;
        super.updateMenuItemsState();
        MenuItem menuItem = this.coverMenuItem;
        if (menuItem != null) {
            GroupedMediaFilmstripViewModel groupedMediaFilmstripViewModel = (GroupedMediaFilmstripViewModel) this.viewModel;
            if (groupedMediaFilmstripViewModel != null && !(Boolean) groupedMediaFilmstripViewModel.getProperty(MediaViewModel.isSettingCoverOfMediaProperty)) {
                MediaContainer mediaContainer = (MediaContainer) getPropertyValue(MEDIA_INFO_PROPERTY);
                MediaKey noKey = null;
                MediaInfo2 parent;
                MediaKey parentKey;
                if (mediaContainer != null && (parent = mediaContainer.getParent()) != null) {
                    parentKey = parent.getKey();
                } else {
                    parentKey = null;
                }
                MediaInfo2 mediaInfo2 = (MediaInfo2) getPropertyValue(FilmstripFragment.currentMediaInfo);
                enabled = !app.protobuf.Preconditions.a(parentKey, mediaInfo2 != null ? mediaInfo2.getKey() : noKey);
            } else {
                enabled = false;
            }
            menuItem.setEnabled(enabled);
        }
    }

    @Override
    public final boolean onFlingOnEdgeOfMedia(FilmstripMediaInfoItemViewHolder filmstripMediaInfoItemViewHolder, MediaInfo2 mediaInfo2, float f, float f2, boolean z5, boolean z6, boolean z7, boolean z8) {
        app.protobuf.Preconditions.g(filmstripMediaInfoItemViewHolder, "holder");
        app.protobuf.Preconditions.g(mediaInfo2, "mediaInfo");
        // Only flings with more horizontal than vertical velocity reach the base class. For
        // example, f = 300 and f2 = -100 is forwarded, while f = 100 and f2 = 100 returns false.
        if (Math.abs(f2) < Math.abs(f)) {
            return super.onFlingOnEdgeOfMedia(filmstripMediaInfoItemViewHolder, mediaInfo2, f, f2, z5, z6, z7, z8);
        }
        return false;
    }
}
