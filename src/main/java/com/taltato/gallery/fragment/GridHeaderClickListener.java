/*
 * Handles taps on grid cells for one view mode. Type 0 treats the argument as a media cell and
 * passes the tapped item to the fragment's media click handling. Every other type treats the
 * argument as a section header and, in multiple selection mode, selects or deselects all media
 * grouped under that header. The header path reads the view model's per-mode display state, finds
 * the header's group by its timestamp, and changes each item in it by key. The Boolean returned
 * tells the caller whether the tap was consumed.
 */
package com.taltato.gallery.fragment;

import android.util.Log;
import android.util.LongSparseArray;

import app.collection.TaskUtils;
import app.gallery.filter.MediaGridState;
import app.gallery.filter.MediaSectionHeader;
import app.gallery.filter.SelectionMode;
import app.gallery.filter.ViewMode2;
import app.gallery.filter.ViewModeSorter;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import app.media2.MediaInfo2;
import app.gallery.ui.MediaGridViewHolder;
import app.gallery.ui.TagLabelHolder;
import app.gallery.ui.TouchableViewHolder;

import com.taltato.gallery.lifecycle.MediaGridViewModel;

import java.util.Iterator;

public final class GridHeaderClickListener implements Function1 {
    // Selects which of the bundled click handlers this instance runs.
    public final int type;
    public final MediaGridFragment fragment;
    public final ViewMode2 viewMode;

    public GridHeaderClickListener(MediaGridFragment fragment, ViewMode2 viewMode, int type) {
        this.type = type;
        this.fragment = fragment;
        this.viewMode = viewMode;
    }
    
    @Override
    public final Object invoke(Object obj) {
        boolean isPadding = false;
        ViewMode2 viewMode = this.viewMode;
        MediaGridFragment fragment = this.fragment;
        int type = this.type;
        TouchableViewHolder touchHolder = (TouchableViewHolder) obj;
        switch (type) {
            case 0:
                MediaInfo2 mediaInfo2 = (MediaInfo2) (((MediaGridViewHolder) touchHolder).element);
                // A cell with no bound element is not consumed, so false is returned without
                // calling the fragment.
                if (mediaInfo2 != null) {
                    isPadding = fragment.onMediaClick(viewMode, touchHolder, mediaInfo2);
                }
                return isPadding;
            default:
                MediaSectionHeader mediaSectionHeader = (MediaSectionHeader) ((TagLabelHolder) touchHolder).element;
                if (mediaSectionHeader != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("onMediaTimeGroupHeaderClick, header: ");
                    stringBuilder.append(mediaSectionHeader.timestamp);
                    String logString = stringBuilder.toString();
                    Log.println(3, TaskUtils.galleryTag(fragment.getLogTag()), logString);
                    MediaGridViewModel mediaGridViewModel = (MediaGridViewModel) fragment.viewModel;
                    // Header taps act only when a view model exists and the fragment is in
                    // multiple selection mode. In any other state false is returned, so the tap is
                    // left unhandled.
                    if (mediaGridViewModel != null && fragment.getPropertyValue(SelectableMediaListFragment.selectionMode) == SelectionMode.MULTIPLE) {
                        // When isTimeGroupHidden reports true, every item in the header's group is
                        // deselected; otherwise every item is selected. Either way items are
                        // changed one at a time by their key.
                        if (mediaGridViewModel.isTimeGroupHidden(viewMode, mediaSectionHeader)) {
                            ViewModeSorter viewModeSorter;
                            // Only view modes listed in groupedViewModes keep a per-timestamp
                            // index, so other modes skip the lookup. The display state array is
                            // indexed by the mode's ordinal, so it must have a slot for every
                            // mode.
                            if (ArraysKt.contains(MediaGridViewModel.groupedViewModes, viewMode)) {
                                MediaGridState mediaGridState = mediaGridViewModel.displayMediaLists[viewMode.ordinal()];
                                if (mediaGridState != null) {
                                    // mediaSetIndex maps a header timestamp to its group. A header
                                    // with no matching group yields null, and then nothing is
                                    // changed.
                                    viewModeSorter = (ViewModeSorter) (((LongSparseArray) mediaGridState.mediaSetIndex).get(mediaSectionHeader.timestamp, null));
                                } else {
                                    viewModeSorter = null;
                                }
                                if (viewModeSorter != null) {
                                    Iterator iterator = viewModeSorter.sortedCache.iterator();
                                    while (iterator.hasNext()) {
                                        MediaInfo2 ckMediaKey = (MediaInfo2) iterator.next();
                                        mediaGridViewModel.deselectMedia(ckMediaKey.getKey());
                                    }
                                }
                            }
                        }
                        else {
                            ViewModeSorter viewModeSorter;
                            if (ArraysKt.contains(MediaGridViewModel.groupedViewModes, viewMode)) {
                                MediaGridState mediaGridState = mediaGridViewModel.displayMediaLists[viewMode.ordinal()];
                                if (mediaGridState != null) {
                                    viewModeSorter = (ViewModeSorter) (((LongSparseArray) mediaGridState.mediaSetIndex).get(mediaSectionHeader.timestamp, null));
                                } else {
                                    viewModeSorter = null;
                                }
                                if (viewModeSorter != null) {
                                    Iterator iterator = viewModeSorter.sortedCache.iterator();
                                    while (iterator.hasNext()) {
                                        MediaInfo2 key = (MediaInfo2) iterator.next();
                                        mediaGridViewModel.selectMedia(key.getKey());
                                    }
                                }
                            }
                        }
                        // The tap counts as consumed in multiple selection mode even when no group
                        // was found and nothing changed.
                        isPadding = true;
                    }
                }
                return isPadding;
        }
    }
}
