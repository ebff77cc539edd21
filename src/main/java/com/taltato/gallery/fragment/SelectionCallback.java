/*
 * A single Function2 serves four unrelated callbacks, chosen by the kind fixed at construction.
 * The type of the captured object depends on kind: a face-group fragment for 0, a Fragment for 1,
 * a SelectionMode for 2, and a MediaSearchHeaderHolder for any other value. Kind 0 turns a long
 * click on a face-group thumbnail into entering selection mode and selecting that group, and
 * returns a Boolean. Kind 2 pushes the current selection mode to the visible header holders, and
 * the default kind refreshes a holder's selection state on certain list changes. All kinds except
 * 0 return Unit.
 */
package com.taltato.gallery.fragment;

import android.content.ComponentName;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ComponentKey;
import app.gallery.filter.SelectionMode;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import app.media2.FaceGroupItem;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.entry.callbacks.ViewMode;
import app.property.PropertyKey;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.TouchableViewHolder;
import app.collection.ListChange;
import util.Logs;

import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.FaceGroupMediaSetGridViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;
import com.taltato.gallery.lifecycle.ViewModel;

/**
 * Two-argument callback whose behavior is selected by {@code kind}.
 */
public final class SelectionCallback implements Function2 {
    public final int kind;
    public final Object captured;

    public SelectionCallback(int kind, Object captured) {
        this.kind = kind;
        this.captured = captured;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        boolean handled = false;
        Unit u = Unit.INSTANCE;
        // captured is cast to a different type in each branch, so a kind paired with the wrong
        // object throws ClassCastException.
        Object v = this.captured;

        switch (kind) {
            case 0: { // long click on a face group
                BindingHolder tsv0 = (TouchableViewHolder) p1;
                MediaSet item = (FaceGroupItem) tsv0.element;
                if (item != null) {
                    FaceGroupMediaSetGridFragment f = (FaceGroupMediaSetGridFragment) v;
                    PropertyKey selectionModeKey = SelectableMediaSetListFragment.isSelectionMode;
                    boolean selectionMode = (Boolean) f.getPropertyValue(selectionModeKey);
                    // Already in selection mode: if the host is an EntryActivity not showing the
                    // face-group grid, the click is logged and rejected. Otherwise the check below
                    // also fails, so a long click during selection mode always returns false.
                    if (selectionMode) {
                        FragmentActivity activity = f.getActivity();
                        BaseActivity entryActivity;
                        if (activity instanceof EntryActivity) {
                            entryActivity = (EntryActivity) activity;
                        } else {
                            entryActivity = null;
                        }
                        if (entryActivity != null) {
                            PropertyKey viewModeKey = EntryActivity.VIEW_MODE;
                            if (entryActivity.getPropertyValue(viewModeKey) != ViewMode.FACE_GROUP_MEDIA_SET_GRID) {
                                String message = "onMediaSetLongClick, current view mode of activity is "
                                        + entryActivity.getPropertyValue(viewModeKey);
                                Log.println(Log.ERROR, Logs.getTag(f.getLogTag()), message);
                                return handled;
                            }
                        }
                    }
                    // Only outside selection mode does a long click start selection, with this
                    // item as the first selected group.
                    if (!(Boolean) f.getPropertyValue(selectionModeKey)) {
                        MediaSetKey mediaSetKey = item.key;
                        Log.println(Log.DEBUG, Logs.getTag(f.getLogTag()), "onMediaSetLongClick, media set: " + mediaSetKey);
                        SelectableMediaSetListViewModel viewModel = (FaceGroupMediaSetGridViewModel) f.viewModel;
                        if (viewModel != null) {
                            // Selection mode is entered before the group is selected, and the
                            // result of selectMediaSet becomes the return value.
                            viewModel.enterSelectionMode();
                            ViewModel current = f.viewModel;
                            handled = ((SelectableMediaSetListViewModel) current).selectMediaSet(mediaSetKey);
                        } else {
                            // Without a view model, nothing changes and false is returned.
                            Log.println(Log.ERROR, Logs.getTag(f.getLogTag()),
                                    "onMediaSetLongClick, failed to enter selection mode");
                        }
                    }
                }
                return handled;
            }
            case 1: { // component change of the application
                ComponentKey ck = (ComponentKey) p2;
                ComponentName name = ck.componentName;
                ((Fragment) v).onComponentChanged(ck.index, name);
                return u;
            }
            case 2: { // applies the selection mode to the visible media set items
                // Here p2 is the list view itself and p1 is not read.
                RecyclerView mediaListView = (RecyclerView) p2;
                int length2 = mediaListView.getChildCount();
                for (int i2 = 0; i2 < length2; i2++) {
                    RecyclerView.ViewHolder mediaSetItem = mediaListView.getChildViewHolder(mediaListView.getChildAt(i2));
                    // Only header holders among the attached children are updated; every other
                    // child is skipped.
                    if (mediaSetItem != null && mediaSetItem instanceof MediaSearchHeaderHolder) {
                        MediaSearchHeaderHolder mt = (MediaSearchHeaderHolder) mediaSetItem;
                        boolean nt = (SelectionMode) v == SelectionMode.NONE;
                        // applySelectionMode runs only when the flag actually changes. For
                        // example, a second call with the same mode does no work.
                        if (mt.selectionModeNone != nt) {
                            mt.selectionModeNone = nt;
                            mt.applySelectionMode();
                        }
                    }
                }
                return u;
            }
            default: { // list change seen by a media set item
                ListChange event = (ListChange) p2;
                MediaSearchHeaderHolder item2 = (MediaSearchHeaderHolder) this.captured;
                int ordinal = event.type.ordinal();
                // The test uses the change type's ordinal, so which events trigger a refresh
                // depends on the declaration order of that enum's constants.
                if (ordinal == 0 || ordinal == 2 || ordinal == 7) {
                    item2.refreshSelectionState();
                }
                return u;
            }
        }
    }
}
