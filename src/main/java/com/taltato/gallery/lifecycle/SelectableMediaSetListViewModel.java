/*
 * Tracks which media sets of the list the user has picked while in selection mode, keeping a map
 * from each picked key to flags built from its media set. Selecting needs selection mode on, a key
 * found in the list property and a pass from isMediaSetSelectable; each change then updates the
 * delete and rename permissions, posts a selected or deselected event carrying a pooled request,
 * and stores the new count. Removals and updates from the base list keep the map in step with the
 * list. Selection, deselection and mode changes first pass the view-model to
 * Preconditions.verifyAccess, whose test() is true only on the view-model's looper thread.
 */
package com.taltato.gallery.lifecycle;

import app.util.StringFormatter;

import app.event.AppPrefs;
import app.event.EventDispatcher;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import app.gallery.filter.MediaSetFlags;

import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.PooledRequest;

import app.util.MediaSetRequests;

import android.util.Log;


import app.property.ChainedPropertyRef;

import app.property.PropertyKey;

import com.taltato.gallery.media.MediaSetType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import app.protobuf.Preconditions;

/**
 * Selectable media set list view-model.
 */
public abstract class SelectableMediaSetListViewModel extends MediaSetListViewModel {
	// Property and event keys.
	public static final ChainedPropertyRef MEDIA_SET_LIST_LIMIT = new ChainedPropertyRef(MediaSetListViewModel.DEFAULT_LOGGER_TAG_HOLDER);
	/** MEDIA_SET_LIST_LIMIT under the name that subclasses use. */
	public static final ChainedPropertyRef mediaSetListLimit = MEDIA_SET_LIST_LIMIT;

	/**
	 * Posted with a request for the key when a set leaves the selection by deselection or removal
	 * from the list, and on leaving selection mode only when handlers are registered.
	 */
	public static final AppPrefs MEDIA_SET_DESELECTED_EVENT = new AppPrefs(SelectableMediaSetListViewModel.class, "MediaSetDeselected");

	/**
	 * Posted only when selectMediaSet newly adds a key; reselecting an already selected key posts
	 * nothing.
	 */
	public static final AppPrefs MEDIA_SET_SELECTED_EVENT = new AppPrefs(SelectableMediaSetListViewModel.class, "MediaSetSelected");

	/**
	 * True only in selection mode while every selected set's flags have isInSet; false whenever
	 * the selection is empty.
	 */
	public static final PropertyKey CAN_DELETE_SELECTED_MEDIA_SETS = new PropertyKey(SelectableMediaSetListViewModel.class, "CanDeleteSelectedMediaSets", Boolean.FALSE, 48);

	/**
	 * True only in selection mode while exactly one set is selected and its flags have
	 * isNotHidden.
	 */
	public static final PropertyKey CAN_RENAME_SELECTED_MEDIA_SET = new PropertyKey(SelectableMediaSetListViewModel.class, "CanRenameSelectedMediaSet", Boolean.FALSE, 48);

	public static final PropertyKey IS_SELECTION_MODE = new PropertyKey(SelectableMediaSetListViewModel.class, "IsSelectionMode", Boolean.FALSE, 48);

	/**
	 * Size of selectedMediaSets, written after each change of membership; onMediaSetUpdated leaves
	 * it alone because it keeps the same key.
	 */
	public static final PropertyKey SELECTED_MEDIA_SET_COUNT = new PropertyKey(SelectableMediaSetListViewModel.class, "SelectedMediaSetCount", 0, 48);

	// The same keys under the names the album screens read.
	public static final PropertyKey canDeleteSelectedMediaSets = CAN_DELETE_SELECTED_MEDIA_SETS;
	public static final PropertyKey canRenameSelectedMediaSet = CAN_RENAME_SELECTED_MEDIA_SET;
	public static final PropertyKey isSelectionMode = IS_SELECTION_MODE;
	public static final PropertyKey selectedMediaSetCount = SELECTED_MEDIA_SET_COUNT;

	// Fields.
	public final HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets = new HashMap();

	// Constructors.
	public SelectableMediaSetListViewModel() {
		this(0);
	}

	public SelectableMediaSetListViewModel(int i) {
		super(0);
	}

	// Called when removed from media set list.
	@Override // MediaSetListViewModel
	public final void onMediaSetRemoved(MediaSet mediaSetRemoved) {
		// call super
		super.onMediaSetRemoved(mediaSetRemoved);

		// remove from selected list
		HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets = this.selectedMediaSets;
		// Only a set that was selected triggers the log, recompute, event and count update;
		// removing an unselected set does nothing more here.
		if (selectedMediaSets.remove(mediaSetRemoved.getKey()) != null) {
			// log
			String logPrefix = LogConfig.TAG;
			String tag = TaskUtils.galleryTag(getLogTag());
			String msg = StringFormatter.concat("onMediaSetRemoved, selected media set ", mediaSetRemoved.getKey(), " removed");

			if (msg != null) {
				msg = msg.toString();
			}
			if (msg == null) {
				msg = "null";
			}
			// Priority 5 is Android's Log.WARN.
			Log.println(5, tag, msg);

			// update state
			this.updateSelectionState();

			// post event
			PlainList poolInst = PooledRequest.pool;
			PooledRequest request = MediaSetRequests.obtainMediaSetRequest(mediaSetRemoved.getKey());
			// The finally block makes refresh run on the pooled request even when postEvent
			// throws.
			try {
				this.postEvent(SelectableMediaSetListViewModel.MEDIA_SET_DESELECTED_EVENT, request);
			} finally {
				request.refresh();
			}

			// update selected media set count
			Integer selectedMediaSetCount = selectedMediaSets.size();
			this.setProperty(SelectableMediaSetListViewModel.SELECTED_MEDIA_SET_COUNT, selectedMediaSetCount);
		}
	}

	// Called when media set updated by MediaSetListViewModel.
	@Override // MediaSetListViewModel
	public final void onMediaSetUpdated(MediaSet updatedMediaSet) {
		// call super
		super.onMediaSetUpdated(updatedMediaSet);

		// remove from selected list
		HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets = this.selectedMediaSets;
		// Removing and then putting back replaces the stale flags with ones built from the updated
		// media set; membership is unchanged, so no event is posted and the count stays.
		MediaSetFlags removedFlags = selectedMediaSets.remove(updatedMediaSet.getKey());

		if (removedFlags != null) {
			// log
			String logPrefix = LogConfig.TAG;
			String tag = TaskUtils.galleryTag(getLogTag());
			String msg = StringFormatter.concat("onMediaSetUpdated, selected media set ", updatedMediaSet.getKey(), " updated");

			if (msg != null) {
				msg = msg.toString();
			}
			if (msg == null) {
				msg = "null";
			}
			Log.println(5, tag, msg);

			// add to list again
			MediaSetFlags mediaSetFlags = new MediaSetFlags(this.getMediaManager(), updatedMediaSet.getKey(), updatedMediaSet);
			selectedMediaSets.put(updatedMediaSet.getKey(), mediaSetFlags);

			// update state
			this.updateSelectionState();
		}

	}

	/** Same as deselectMediaSet, under the name that other callers use. */
	public final boolean unselectMediaSet(MediaSetKey mediaSetKey) {
		return deselectMediaSet(mediaSetKey);
	}

	// Deselect media set.
	public final boolean deselectMediaSet(MediaSetKey mediaSetKey) {
		// check state
		Preconditions.verifyAccess(this);

		// remove from selected list
		HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets = this.selectedMediaSets;
		// A key that is not selected returns false with no event and no property change.
		MediaSetFlags removedFlags = selectedMediaSets.remove(mediaSetKey);

		if (removedFlags == null) {
			return false;
		}

		// update state
		this.updateSelectionState();

		// post event
		PlainList poolInst = PooledRequest.pool;
		PooledRequest request = MediaSetRequests.obtainMediaSetRequest(mediaSetKey);
		try {
			this.postEvent(SelectableMediaSetListViewModel.MEDIA_SET_DESELECTED_EVENT, request);
		} finally {
			request.refresh();
		}

		// update selected media set count
		Integer selectedMediaSetCount = selectedMediaSets.size();
		this.setProperty(SelectableMediaSetListViewModel.SELECTED_MEDIA_SET_COUNT, selectedMediaSetCount);
		return true;
	}

	// Enter selection mode.
	public final void enterSelectionMode() {
		// check state
		Preconditions.verifyAccess(this);

		// check state
		if (((Boolean) this.getProperty(SelectableMediaSetListViewModel.IS_SELECTION_MODE)).booleanValue()) {
			// Already in selection mode: returns without logging or writing the property, so
			// repeated calls do nothing.
			return;
		}

		// log
		String logPrefix = LogConfig.TAG;
		String tag = TaskUtils.galleryTag(getLogTag());
		String msg = "enterSelectionMode";
		Log.println(5, tag, msg);

		// update state
		this.setProperty(SelectableMediaSetListViewModel.IS_SELECTION_MODE, Boolean.TRUE);
	}

	// Exit selection mode.
	public final void exitSelectionMode() {
		// check state
		Preconditions.verifyAccess(this);

		// check state
		if (!((Boolean) this.getProperty(SelectableMediaSetListViewModel.IS_SELECTION_MODE)).booleanValue()) {
			// Not in selection mode: nothing to clear, so it returns at once.
			return;
		}

		// log
		String logPrefix = LogConfig.TAG;
		String tag = TaskUtils.galleryTag(getLogTag());
		String msg = "exitSelectionMode";
		Log.println(5, tag, msg);

		// check state
		Preconditions.verifyAccess(this);

		// get selected media sets
		HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets = this.selectedMediaSets;
		// With nothing selected only IS_SELECTION_MODE is reset; the permissions and count are
		// left alone, and deselection and removal already leave them at false, false and 0.
		if (!selectedMediaSets.isEmpty()) {
			// clear, posting a deselection event per media set only when someone listens
			EventDispatcher eventDispatcher = this.eventDispatcher;
			AppPrefs event = SelectableMediaSetListViewModel.MEDIA_SET_DESELECTED_EVENT;
			// With no handlers the map is cleared in one step rather than building requests nobody
			// receives.
			if (eventDispatcher.hasHandlers(event)) {
				Collection keys = selectedMediaSets.keySet();
				// Keys are copied to an array first so entries can be removed inside the loop
				// without a ConcurrentModificationException from the live key set.
				MediaSetKey[] keyArray = (MediaSetKey[]) keys.toArray(new MediaSetKey[0]);
				for (MediaSetKey mediaSetKey : keyArray) {
					// remove
					selectedMediaSets.remove(mediaSetKey);

					// post event
					PlainList poolInst = PooledRequest.pool;
					PooledRequest request = MediaSetRequests.obtainMediaSetRequest(mediaSetKey);
					try {
						this.postEvent(event, request);
					} finally {
						request.refresh();
					}
				}
			} else {
				selectedMediaSets.clear();
			}

			// reset
			Boolean falseValue = Boolean.FALSE;
			// Set directly rather than through updateSelectionState, because the map is now empty
			// and both permissions must be false.
			this.setProperty(SelectableMediaSetListViewModel.CAN_DELETE_SELECTED_MEDIA_SETS, falseValue);
			this.setProperty(SelectableMediaSetListViewModel.CAN_RENAME_SELECTED_MEDIA_SET, falseValue);

			// reset selected media set count
			this.setProperty(SelectableMediaSetListViewModel.SELECTED_MEDIA_SET_COUNT, 0);
		}

		// update state
		this.setProperty(SelectableMediaSetListViewModel.IS_SELECTION_MODE, Boolean.FALSE);
	}

	// Get keys of selected media sets.
	public final List<MediaSetKey> getSelectedMediaSetKeys() {
		// check state
		HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets = this.selectedMediaSets;
		if (!selectedMediaSets.isEmpty()) {
			Set<MediaSetKey> keys = selectedMediaSets.keySet();
			// Returns a new list copied from the key set, so later selection changes do not alter
			// it; its order follows HashMap iteration, not the order of selection.
			return CollectionsKt.toList(keys);
		}

		// empty
		return EmptyList.INSTANCE;
	}

	// Check whether the media set can be selected.
	public boolean isMediaSetSelectable(MediaSet mediaSetInfo) {
		// Only ALBUM and DIRECTORY keys qualify, and then only when the media set reports
		// isSelectable(); every other type gives false. Subclasses may override this.
		switch (mediaSetInfo.getKey().type) {
			case ALBUM:
			case DIRECTORY:
				return mediaSetInfo.isSelectable();
			default:
				return false;
		}
	}

	// Check whether the media set is selected or not.
	public final boolean isMediaSetSelected(MediaSetKey key) {
		// Reads only the map, with no thread check and regardless of selection mode.
		return this.selectedMediaSets.containsKey(key);
	}

	// Select media set.
	public final boolean selectMediaSet(MediaSetKey mediaSetKey) {
		// check state
		Preconditions.verifyAccess(this);

		// check state
		if (!((Boolean) this.getProperty(SelectableMediaSetListViewModel.IS_SELECTION_MODE)).booleanValue()) {
			// Outside selection mode the call logs and returns false, so enterSelectionMode must
			// come first.
			String logPrefix = LogConfig.TAG;
			String tag = TaskUtils.galleryTag(getLogTag());
			String msg = "selectMediaSet, not in selection mode";
			Log.println(5, tag, msg);

			return false;
		}

		// check selected media sets
		HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets = this.selectedMediaSets;
		if (selectedMediaSets.containsKey(mediaSetKey)) {
			// An already selected key counts as success but posts no event and keeps its old
			// flags.
			return true;
		}

		// get media set information
		PropertyKey prop = MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY;
		// Linear search of the current list for a set with an equal key; obj ends as null when the
		// iterator runs out, which marks the key as unknown below.
		Object obj = this.getProperty(prop);
		Iterator iterator = ((Iterable) obj).iterator();
		while (true) {
			if (!iterator.hasNext()) {
				obj = null;
				break;
			}
			obj = iterator.next();
			MediaSet mediaSet = (MediaSet) obj;
			if (Preconditions.areEqual(mediaSet.getKey(), mediaSetKey)) {
				break;
			}
		}

		MediaSet mediaSet2 = (MediaSet) obj;
		// check media set information
		if (mediaSet2 == null) {
			// log
			String logPrefix = LogConfig.TAG;
			String tag = TaskUtils.galleryTag(getLogTag());
			String msg = StringFormatter.prefixed(mediaSetKey, "selectMediaSet, unknown media set: ");

			if (msg != null) {
				msg = msg.toString();
			}
			if (msg == null) {
				msg = "null";
			}
			// Priority 6 is Android's Log.ERROR, used here for a key missing from the list.
			Log.println(6, tag, msg);

			// unknown media set
			return false;
		}

		// check whether the media set can be selected or not
		if (!isMediaSetSelectable(mediaSet2)) {
			// log
			String logPrefix = LogConfig.TAG;
			String tag = TaskUtils.galleryTag(getLogTag());
			String msg = StringFormatter.concat("selectMediaSet, media set ", mediaSetKey, " can not be selected");

			if (msg != null) {
				msg = msg.toString();
			}
			if (msg == null) {
				msg = "null";
			}
			Log.println(5, tag, msg);

			// can not be selected
			return false;
		}

		// add
		MediaSetFlags mediaSetFlags = new MediaSetFlags(this.getMediaManager(), mediaSetKey, mediaSet2);

		// Put before the permission update so size() below already counts the new set.
		selectedMediaSets.put(mediaSetKey, mediaSetFlags);

		// update state
		PropertyKey mediaSetKey2 = SelectableMediaSetListViewModel.CAN_DELETE_SELECTED_MEDIA_SETS;
		boolean canDeleteSelectedMediaSets = ((Boolean) this.getProperty(mediaSetKey2)).booleanValue();
		boolean isInSet = mediaSetFlags.isInSet;

		// Updates the delete permission without rescanning: select A with isInSet true, size is 1
		// so it becomes true; add B with isInSet false, it drops to false; add C with isInSet
		// true, it was false and size is 3, so it stays false, matching the all-sets rule of
		// updateSelectionState.
		if (canDeleteSelectedMediaSets) {
			if (!isInSet) {
				Boolean falseValue = Boolean.FALSE;
				this.setProperty(mediaSetKey2, falseValue);
			}

		} else if (selectedMediaSets.size() == 1) {
			this.setProperty(mediaSetKey2, isInSet);
		}

		// update state
		Boolean canRename = false;
		// Rename needs a single selection, so picking a second set always turns it off, whatever
		// the first set's flags.
		if (selectedMediaSets.size() == 1 && mediaSetFlags.isNotHidden) {
			canRename = true;
		}

		this.setProperty(SelectableMediaSetListViewModel.CAN_RENAME_SELECTED_MEDIA_SET, canRename);

		// post event
		PlainList poolInst = PooledRequest.pool;
		PooledRequest request = MediaSetRequests.obtainMediaSetRequest(mediaSetKey);
		try {
			this.postEvent(SelectableMediaSetListViewModel.MEDIA_SET_SELECTED_EVENT, request);
		} finally {
			request.refresh();
		}

		// update selected media set count
		Integer selectedMediaSetCount = selectedMediaSets.size();
		this.setProperty(SelectableMediaSetListViewModel.SELECTED_MEDIA_SET_COUNT, selectedMediaSetCount);
		return true;
	}

	// Update selection state.
	public final void updateSelectionState() {
		// Recomputes both permissions from scratch, for removals, deselections and flag changes
		// where the incremental update of selectMediaSet cannot apply.
		boolean isSelectionMode = ((Boolean) this.getProperty(SelectableMediaSetListViewModel.IS_SELECTION_MODE)).booleanValue();
		boolean isSelectableMode = false;
		Boolean selectedMediaSets;
		// Despite their names, isEmpty ends up holding the rename result and selectedMediaSets the
		// delete result; both start false.
		Boolean isEmpty = isSelectableMode;
		if (isSelectionMode) {
			HashMap<MediaSetKey, MediaSetFlags> selectedMediaSets2 = this.selectedMediaSets;

			// Holds the delete result: true for a non-empty map until the first flags without
			// isInSet; an empty map gives false.
			boolean hasDifferentFlags = !selectedMediaSets2.isEmpty();
			if (hasDifferentFlags) {
				// check flags
				for (MediaSetFlags nextFlag : selectedMediaSets2.values()) {
					if (!nextFlag.isInSet) {
						hasDifferentFlags = false;
						break;
					}
				}

				// update state
				if (selectedMediaSets2.size() == 1) {
					// With exactly one set selected, rename follows that set's isNotHidden; with
					// more it stays false.
					Collection values2 = selectedMediaSets2.values();
					if (((MediaSetFlags) CollectionsKt.first((Iterable) values2)).isNotHidden) {
						isEmpty = true;
					}
				}
			}

			selectedMediaSets = hasDifferentFlags;

		} else {
			// Outside selection mode both permissions are false, whatever the map still holds.
			selectedMediaSets = isSelectableMode;
			isEmpty = isSelectableMode;
		}
		PropertyKey prop = SelectableMediaSetListViewModel.CAN_DELETE_SELECTED_MEDIA_SETS;
		this.setProperty(prop, selectedMediaSets);

		prop = SelectableMediaSetListViewModel.CAN_RENAME_SELECTED_MEDIA_SET;
		this.setProperty(prop, isEmpty);
	}
}
