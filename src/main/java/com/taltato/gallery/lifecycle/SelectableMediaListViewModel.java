/*
 * Keeps a selection over the media of a source list and turns it into the properties and events
 * the UI reads. selectedMediaMap holds each selected key with its MediaKeyFlags. The can*
 * properties are the OR of those flags, raised step by step as media are selected and recomputed
 * by updateSelectionState when any leave. selectedMediaCountKey mirrors the map size.
 * setSourceList keeps a copy of the list and subscribes onError to its changes, so removed or
 * replaced media drop out of the selection. Selecting needs an active selection mode and a ready
 * list.
 */
package com.taltato.gallery.lifecycle;

import android.util.Log;

import app.protobuf.Preconditions;

import app.core.NoOpCloseable;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import com.taltato.gallery.media.MediaManagerImpl;

import app.event.AppPrefs;

import app.util.StringFormatter;

import app.util.EventSubscriptions;
import app.util.MediaListFactory;

import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.PooledMediaSet;
import app.media2.ReadOnlyList;

import app.property.PropertyKey;

import app.property.ChainedPropertyRef;

import app.gallery.filter.MediaKeyFlags;
import app.gallery.filter.FunctionReferenceAdapter;
import app.gallery.filter.SelectionMode;


import app.collection.ChangeKeys;
import app.collection.ListChange;
import app.collection.TaskUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract class SelectableMediaListViewModel extends MediaListViewModel {
    static public final ChainedPropertyRef selectionCounterKey = new ChainedPropertyRef(listStateHolder);
    /**
     * Posted with a PooledMediaSet of the keys that left the selection, and refresh() is called on
     * that set after each post.
     */
    static public final AppPrefs mediaDeselectedEvent = new AppPrefs(SelectableMediaListViewModel.class, "MediaDeselected");
    static public final AppPrefs mediaSelectedEvent = new AppPrefs(SelectableMediaListViewModel.class, "MediaSelected");
    /**
     * Every can* key starts false. selectMedia only ever turns them on; clearSelection and
     * updateSelectionState are the paths that turn them off.
     */
    static public final PropertyKey<Boolean> canAttachSelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanAttachSelectedMedia", false, 48);
    static public final PropertyKey<Boolean> canCopySelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanCopySelectedMedia", false, 48);
    static public final PropertyKey<Boolean> canDeleteSelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanDeleteSelectedMedia", false, 48);
    static public final PropertyKey<Boolean> canMoveSelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanMoveSelectedMedia", false, 48);
    static public final PropertyKey canRenameSelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanRenameSelectedMedia", false, 48);
    static public final PropertyKey canRestoreSelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanRestoreSelectedMedia", false, 48);
    static public final PropertyKey<Boolean> canShareSelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanShareSelectedMedia", false, 48);
    /**
     * NONE means no selection: selectMedia refuses, and updateSelectionState reports every
     * capability as false.
     */
    static public final PropertyKey<SelectionMode> selectionModeKey = new PropertyKey(SelectableMediaListViewModel.class, "SelectionMode", SelectionMode.NONE, 48);
    static public final PropertyKey<Integer> selectedMediaCountKey = new PropertyKey(SelectableMediaListViewModel.class, "SelectedMediaCount", 0, 48);
    static public final PropertyKey<Boolean> canToggleHiddenOnSelectedMediaKey = new PropertyKey(SelectableMediaListViewModel.class, "CanToggleHiddenOnSelectedMedia", false, 48);
    /**
     * Snapshot taken on a change with type ordinal 5 and consumed by the following ordinal 6
     * change. It is null at all other times, and onError throws if ordinal 6 arrives without it.
     */
    public MediaInfo2[] replacedMediaInfoList;
    /**
     * Maps each key to the flags captured when it was selected, or rebuilt on replacement. Being a
     * HashMap, the key order of lists built from it is unspecified.
     */
    public final HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = new HashMap<MediaKey,MediaKeyFlags>();
    public SelectableMediaListViewModel() {
        this(0);
    }
    public SelectableMediaListViewModel(int i) {
        super(0);
    }
    /**
     * Refuses an empty selection first, then a selection whose canCopy property is false.
     * copyMedia receives a new list of the keys, not the live key set.
     */
    public static boolean copySelectedMedia(final SelectableMediaListViewModel vm) {
        Preconditions.verifyAccess(vm);
        HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = vm.selectedMediaMap;
        if (selectedMediaMap.isEmpty()) {
            Log.println(Log.WARN, TaskUtils.galleryTag(vm.getLogTag()), "copySelectedMedia, no selected media");
            return false;
        }
        if (!(Boolean)vm.getProperty(canCopySelectedMediaKey)) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(vm.getLogTag()), "copySelectedMedia, no selected media can be copied");
            return false;
        }
        final Set<MediaKey> keySet = selectedMediaMap.keySet();
        Preconditions.requireValueNotNull(keySet, "<get-keys>(...)");
        return vm.copyMedia((Iterable)CollectionsKt.toList(keySet));
    }
    @Override
    public ReadOnlyList getMediaSetCursor() {
        return this.mediaSetCursor;
    }
    @Override
    public void onError(ListChange e) {
        Preconditions.requireParameterNotNull(e, "e");
        final int type = e.type.ordinal();
        final HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = this.selectedMediaMap;
        final int count = e.count;
        if (type == 1) {
            // Drop removed media from the selection
            final List mediaSetCursor = this.getMediaSetCursor();
            if (mediaSetCursor != null) {
                // The end is exclusive: oldIndex 4 and count 3 read positions 4, 5 and 6 from the
                // cursor, so the removed entries must still be readable there.
                final int end = count + e.oldIndex;
                // Allocated on the first selected hit only, so removing unselected media builds no
                // list and sends no event.
                ArrayList<MediaKey> removedKeys = null;
                for (int k = e.oldIndex; k < end; ++k) {
                    final MediaKey key = ((MediaInfo2)mediaSetCursor.get(k)).getKey();
                    if (selectedMediaMap.remove(key) != null) {
                        if (removedKeys == null) {
                            removedKeys = new ArrayList<MediaKey>();
                        }
                        removedKeys.add(key);
                    }
                }
                if (removedKeys != null) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), StringFormatter.wrapCount("onMediaInfoListChanged, ", " selected media removed", removedKeys.size()));
                    // A removal can turn a capability off, which the incremental updates in
                    // selectMedia can't, so the flags are recomputed over what remains.
                    this.updateSelectionState();
                    final PooledMediaSet pooledKeys = MediaListFactory.ofKeys(removedKeys);
                    // refresh() in the finally block runs even if posting the event throws. The
                    // count property is set only after the event.
                    try {
                        this.postEvent(mediaDeselectedEvent, pooledKeys);
                    }
                    finally {
                        pooledKeys.refresh();
                    }
                    this.setProperty(selectedMediaCountKey, selectedMediaMap.size());
                }
            }
            return;
        }
        if (type == 5) {
            // Remember the media about to be replaced
            final List mediaSetCursor = this.getMediaSetCursor();
            MediaInfo2[] replacedMediaInfoList;
            if (mediaSetCursor != null) {
                // Copies count entries starting at newIndex. With no cursor the snapshot is null,
                // and the ordinal 6 change that follows will throw.
                replacedMediaInfoList = new MediaInfo2[count];
                for (int i = 0; i < count; ++i) {
                    replacedMediaInfoList[i] = (MediaInfo2)mediaSetCursor.get(e.newIndex + i);
                }
            }
            else {
                replacedMediaInfoList = null;
            }
            this.replacedMediaInfoList = replacedMediaInfoList;
            return;
        }
        if (type == 6) {
            final MediaInfo2[] replacedMediaInfoList = this.replacedMediaInfoList;
            // Any mismatch between the snapshot and the new state is an error: no snapshot, a
            // different count, or no cursor.
            if (replacedMediaInfoList == null) {
                throw new RuntimeException("Inconsistent between media replacement.");
            }
            // The finally block clears the snapshot even when a check throws, so the next
            // replacement starts from a fresh snapshot.
            try {
                if (replacedMediaInfoList.length != count) {
                    throw new RuntimeException("Inconsistent between media replacement.");
                }
                final List mediaSetCursor = this.getMediaSetCursor();
                if (mediaSetCursor == null) {
                    throw new RuntimeException("Inconsistent between media replacement.");
                }
                final int length = replacedMediaInfoList.length;
                // Counts selected entries whose key kept its slot and whose flags were rebuilt.
                int j = 0;
                ArrayList<MediaKey> removedKeys = null;
                // Example: snapshot [A, B], new slots [A, C], A and B selected. A is rebuilt (j =
                // 1) and B is deselected, so the removal branch runs and reports 1 removed.
                for (int n = 0; n < length; ++n) {
                    final MediaKey key = replacedMediaInfoList[n].getKey();
                    final MediaInfo2 mediaInfo2 = (MediaInfo2)mediaSetCursor.get(e.newIndex + n);
                    final MediaKey key2 = mediaInfo2.getKey();
                    // Same key in the same slot: the selection entry is rebuilt from the new
                    // MediaInfo2 so its flags stay current. A different key deselects the key that
                    // was replaced in that slot.
                    if (Preconditions.areEqual(key, key2)) {
                        if (selectedMediaMap.containsKey(key2)) {
                            ++j;
                            selectedMediaMap.put(key2, new MediaKeyFlags(this.getMediaManager(), key2, mediaInfo2));
                        }
                    }
                    else if (selectedMediaMap.remove(key) != null) {
                        if (removedKeys == null) {
                            removedKeys = new ArrayList<MediaKey>();
                        }
                        removedKeys.add(key);
                    }
                }
                if (removedKeys != null) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), "onMediaInfoListChanged, " + removedKeys.size() + " selected media removed");
                    this.updateSelectionState();
                    final PooledMediaSet pooledKeys = MediaListFactory.ofKeys(removedKeys);
                    try {
                        this.postEvent(mediaDeselectedEvent, pooledKeys);
                    }
                    finally {
                        pooledKeys.refresh();
                    }
                    this.setProperty(selectedMediaCountKey, selectedMediaMap.size());
                }
                else if (j > 0) {
                    Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), "onMediaInfoListChanged, " + j + " selected media updated");
                    this.updateSelectionState();
                }
            }
            finally {
                this.replacedMediaInfoList = null;
            }
            return;
        }
        // After ordinal 2 or 7, an empty list ends selection mode, which also clears any
        // selection.
        if (type == 2 || type == 7) {
            final List mediaSetCursor = this.getMediaSetCursor();
            if (mediaSetCursor != null && mediaSetCursor.isEmpty()) {
                this.exitSelectionMode();
            }
        }
    }
    /**
     * No-op with no event when nothing is selected. The keys are copied before the map is cleared
     * so the deselect event can carry all of them, and the flags are set false directly since
     * nothing is left to OR. The selection mode is left unchanged.
     */
    public final void clearSelection() {
        Preconditions.verifyAccess(this);
        final HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = this.selectedMediaMap;
        if (!selectedMediaMap.isEmpty()) {
            final Set<MediaKey> keySet = selectedMediaMap.keySet();
            Preconditions.requireValueNotNull(keySet, "<get-keys>(...)");
            final List m = CollectionsKt.toList(keySet);
            selectedMediaMap.clear();
            final Boolean value = false;
            this.setProperty(SelectableMediaListViewModel.canAttachSelectedMediaKey, value);
            this.setProperty(SelectableMediaListViewModel.canCopySelectedMediaKey, value);
            this.setProperty(SelectableMediaListViewModel.canDeleteSelectedMediaKey, value);
            this.setProperty(SelectableMediaListViewModel.canMoveSelectedMediaKey, value);
            this.setProperty(SelectableMediaListViewModel.canRenameSelectedMediaKey, value);
            this.setProperty(SelectableMediaListViewModel.canRestoreSelectedMediaKey, value);
            this.setProperty(SelectableMediaListViewModel.canShareSelectedMediaKey, value);
            this.setProperty(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey, value);
            final Integer value2 = 0;
            this.setProperty(SelectableMediaListViewModel.selectedMediaCountKey, value2);
            final PooledMediaSet b = MediaListFactory.ofKeys((Iterable)m);
            try {
                this.postEvent(SelectableMediaListViewModel.mediaDeselectedEvent, b);
            }
            finally {
                b.refresh();
            }
        }
    }
    /**
     * An unselected key returns quietly without an event. The order is flags recomputed, then the
     * event, then the count, as in the other removal paths.
     */
    public final void deselectMedia(final MediaKey mediaKey) {
        Preconditions.requireParameterNotNull(mediaKey, "mediaKey");
        Preconditions.verifyAccess(this);
        final HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = this.selectedMediaMap;
        if (selectedMediaMap.remove(mediaKey) == null) {
            return;
        }
        this.updateSelectionState();
        final PooledMediaSet a = MediaListFactory.ofKey(mediaKey);
        try {
            this.postEvent(SelectableMediaListViewModel.mediaDeselectedEvent, a);
        }
        finally {
            a.refresh();
        }
        final Integer value = selectedMediaMap.size();
        this.setProperty(SelectableMediaListViewModel.selectedMediaCountKey, value);
    }
    /**
     * Already being in any mode returns true without switching to the requested one. Otherwise the
     * list must be ready, and only then is the mode stored.
     */
    public boolean enterSelectionMode(final SelectionMode selectionMode) {
        Preconditions.requireParameterNotNull(selectionMode, "mode");
        Preconditions.verifyAccess(this);
        if ((SelectionMode)this.getProperty(SelectableMediaListViewModel.selectionModeKey) != SelectionMode.NONE) {
            return true;
        }
        if (this.getMediaSetCursor() == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(this.getLogTag()), "enterSelectionMode, source list of information of media is not ready yet");
            return false;
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), "enterSelectionMode");
        this.setProperty(SelectableMediaListViewModel.selectionModeKey, selectionMode);
        return true;
    }
    /**
     * Clears the selection while the old mode is still set, then sets NONE. Already being in NONE
     * does nothing.
     */
    public final void exitSelectionMode() {
        Preconditions.verifyAccess(this);
        if ((SelectionMode)this.getProperty(SelectableMediaListViewModel.selectionModeKey) == SelectionMode.NONE) {
            return;
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), "exitSelectionMode");
        this.clearSelection();
        this.setProperty(SelectableMediaListViewModel.selectionModeKey, SelectionMode.NONE);
    }
    /**
     * Returns a new list of the keys, or the shared EmptyList when nothing is selected.
     */
    public final List getSelectedMediaKeys() {
        Preconditions.verifyAccess(this);
        final HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = this.selectedMediaMap;
        if (selectedMediaMap.isEmpty()) {
            return EmptyList.INSTANCE;
        }
        final Set<MediaKey> keySet = selectedMediaMap.keySet();
        Preconditions.requireValueNotNull(keySet, "<get-keys>(...)");
        return CollectionsKt.toList(keySet);
    }
    public final boolean isMediaSelected(final MediaKey mediaKey) {
        Preconditions.requireParameterNotNull(mediaKey, "mediaKey");
        return this.selectedMediaMap.containsKey(mediaKey);
    }
    /**
     * Checks run in order: a mode other than NONE, a key not yet selected, a ready list, a
     * MediaInfo2 the manager knows, and that info contained in the list. Any failure logs and
     * returns with nothing changed.
     */
    public final void selectMedia(final MediaKey mediaKey) {
        Preconditions.requireParameterNotNull(mediaKey, "mediaKey");
        Preconditions.verifyAccess(this);
        if ((SelectionMode)this.getProperty(SelectableMediaListViewModel.selectionModeKey) == SelectionMode.NONE) {
            Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), "selectMedia, not in media selection mode");
            return;
        }
        final HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = this.selectedMediaMap;
        if (selectedMediaMap.containsKey(mediaKey)) {
            return;
        }
        final List mediaSetCursor = this.getMediaSetCursor();
        if (mediaSetCursor == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(this.getLogTag()), "selectMedia, source list of information of media is not ready yet");
            return;
        }
        final MediaInfo2 mediaInfo = ((MediaManagerImpl)this.getMediaManager()).getMediaInfo(mediaKey);
        if (mediaInfo == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(this.getLogTag()), StringFormatter.concat("selectMedia, unknown media: ", mediaKey));
            return;
        }
        // contains compares with equals, so the manager's MediaInfo2 must equal the list's
        // element.
        if (!mediaSetCursor.contains(mediaInfo)) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(this.getLogTag()), StringFormatter.concat("selectMedia, media ", mediaKey, " is not contained in media list"));
            return;
        }
        final MediaKeyFlags mediaKeyFlags = new MediaKeyFlags(this.getMediaManager(), mediaKey, mediaInfo);
        selectedMediaMap.put(mediaKey, mediaKeyFlags);
        // Attach is recomputed on every call: selecting a marked A alone sets it true, and
        // selecting B next makes the size 2 and sets it false.
        final Boolean value = selectedMediaMap.size() == 1 && mediaKeyFlags.isMarked;
        this.setProperty(SelectableMediaListViewModel.canAttachSelectedMediaKey, value);
        // The other capabilities are only switched on here, each from the same flag
        // updateSelectionState uses for it. Adding media never removes a capability, so no full
        // recompute is needed.
        if (!(boolean)this.getProperty(SelectableMediaListViewModel.canCopySelectedMediaKey) && mediaKeyFlags.isInStore) {
            this.setProperty(SelectableMediaListViewModel.canCopySelectedMediaKey, true);
        }
        if (!(boolean)this.getProperty(SelectableMediaListViewModel.canDeleteSelectedMediaKey) && mediaKeyFlags.hasEntry) {
            this.setProperty(SelectableMediaListViewModel.canDeleteSelectedMediaKey, true);
        }
        if (!(boolean)this.getProperty(SelectableMediaListViewModel.canMoveSelectedMediaKey) && mediaKeyFlags.isPinned) {
            this.setProperty(SelectableMediaListViewModel.canMoveSelectedMediaKey, true);
        }
        if (!(boolean)this.getProperty(SelectableMediaListViewModel.canRenameSelectedMediaKey) && mediaKeyFlags.isLocked) {
            this.setProperty(SelectableMediaListViewModel.canRenameSelectedMediaKey, true);
        }
        if (!(boolean)this.getProperty(SelectableMediaListViewModel.canRestoreSelectedMediaKey) && mediaKeyFlags.isHighlighted) {
            this.setProperty(SelectableMediaListViewModel.canRestoreSelectedMediaKey, true);
        }
        if (!(boolean)this.getProperty(SelectableMediaListViewModel.canShareSelectedMediaKey) && mediaKeyFlags.isMarked) {
            this.setProperty(SelectableMediaListViewModel.canShareSelectedMediaKey, true);
        }
        if (!(boolean)this.getProperty(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey) && mediaKeyFlags.isShared) {
            this.setProperty(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey, true);
        }
        final PooledMediaSet a = MediaListFactory.ofKey(mediaKey);
        try {
            this.postEvent(SelectableMediaListViewModel.mediaSelectedEvent, a);
        }
        finally {
            a.refresh();
        }
        final Integer count = selectedMediaMap.size();
        this.setProperty(SelectableMediaListViewModel.selectedMediaCountKey, count);
    }
    /**
     * Selects every media of the source list, one by one as selectMedia does. Ignored unless a
     * selection mode is active and the source list is ready.
     */
    public final void selectAll() {
        Preconditions.verifyAccess(this);
        final List mediaSetCursor = this.getMediaSetCursor();
        if (mediaSetCursor == null) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(this.getLogTag()), "selectAll, source list of information of media is not ready yet");
            return;
        }
        // Iterates a copy of the list. Each selectMedia call posts its own event and count update,
        // so 20 unselected media give 20 mediaSelectedEvent posts; already selected media are
        // skipped.
        for (final Object media : CollectionsKt.toList(mediaSetCursor)) {
            this.selectMedia(((MediaInfo2) media).getKey());
        }
    }
    /**
     * Does nothing for the same instance. Otherwise selection mode is exited first, since the
     * selected keys belong to the old list, and then the old subscription is closed and a copy of
     * the new list is kept and watched.
     */
    public void setSourceList(final ReadOnlyList sourceList) {
        try {
            Preconditions.verifyAccess(this);
            if (this.mediaSetCursor != sourceList) {
                this.exitSelectionMode();
                Preconditions.verifyAccess(this);
                final ReadOnlyList c = this.mediaSetCursor;
                if (sourceList != c) {
                    if (c != null) {
                        if (sourceList != null) {
                            Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), "change source list of information of media");
                        }
                        else {
                            Log.println(Log.WARN, TaskUtils.galleryTag(this.getLogTag()), "clear source list of information of media");
                        }
                    }
                    // Closes the subscription to the previous copy. Below it is replaced either by
                    // a new subscription or by NoOpCloseable.
                    this.resourceHandle.close();
                    ReadOnlyList copy;
                    if (sourceList != null) {
                        // The copy, not the caller's list, is what onError reads and what the
                        // subscription watches.
                        copy = sourceList.copy();
                    }
                    else {
                        copy = null;
                    }
                    this.mediaSetCursor = copy;
                    Closeable a;
                    if (copy != null) {
                        // onError is bound as a function reference and called for each change
                        // reported under CHANGED_KEY on the copy.
                        a = EventSubscriptions.subscribe(copy, ChangeKeys.CHANGED_KEY, new FunctionReferenceAdapter(1, this, MediaListViewModel.class, "onError", "onError(Lapp/collection/ListChange;)V", 2));
                    }
                    else {
                        a = NoOpCloseable.INSTANCE;
                    }
                    this.resourceHandle = a;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including the checked IOException that close() may throw, leaves as the
            // same throwable.
            throw sneakyThrow(thrown);
        }
    }
    /**
     * Full recompute of every capability from the current selection. With mode NONE the map is not
     * read, and every capability becomes false.
     */
    public final void updateSelectionState() {
        final HashMap<MediaKey,MediaKeyFlags> selectedMediaMap = this.selectedMediaMap;
        boolean anyInStore = false;
        boolean anyHasEntry = false;
        boolean anyMarked = false;
        boolean anyPinned = false;
        boolean anyLocked = false;
        boolean anyHighlighted = false;
        boolean anyShared = false;
        if ((SelectionMode)this.getProperty(SelectableMediaListViewModel.selectionModeKey) != SelectionMode.NONE) {
            for (MediaKeyFlags mediaKeyFlags : selectedMediaMap.values()) {
                anyInStore = anyInStore || mediaKeyFlags.isInStore;
                anyHasEntry = anyHasEntry || mediaKeyFlags.hasEntry;
                anyMarked = anyMarked || mediaKeyFlags.isMarked;
                anyPinned = anyPinned || mediaKeyFlags.isPinned;
                anyLocked = anyLocked || mediaKeyFlags.isLocked;
                anyHighlighted = anyHighlighted || mediaKeyFlags.isHighlighted;
                anyShared = anyShared || mediaKeyFlags.isShared;
            }
        }
        // Attach needs exactly one selected media, and that media must be marked. Each other
        // capability is true when any selected media has its flag.
        this.setProperty(SelectableMediaListViewModel.canAttachSelectedMediaKey, selectedMediaMap.size() == 1 && anyMarked);
        this.setProperty(SelectableMediaListViewModel.canCopySelectedMediaKey, anyInStore);
        this.setProperty(SelectableMediaListViewModel.canDeleteSelectedMediaKey, anyHasEntry);
        this.setProperty(SelectableMediaListViewModel.canMoveSelectedMediaKey, anyPinned);
        this.setProperty(SelectableMediaListViewModel.canRenameSelectedMediaKey, anyLocked);
        this.setProperty(SelectableMediaListViewModel.canRestoreSelectedMediaKey, anyHighlighted);
        this.setProperty(SelectableMediaListViewModel.canShareSelectedMediaKey, anyMarked);
        this.setProperty(SelectableMediaListViewModel.canToggleHiddenOnSelectedMediaKey, anyShared);
    }
    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
