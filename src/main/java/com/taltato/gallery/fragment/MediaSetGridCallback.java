/*
 * Reacts to property changes for a MediaSetGridFragment. Each invocation receives the owner, the
 * property key, the old value and the new value. The mode picks the reaction: cancelling touch
 * dispatch, showing or hiding the list container, refreshing the selection menu, pushing selection
 * mode into cached grid holders, or recomputing isInitialized and isExpanding from a SheetState.
 * Arguments are cast to the types each mode expects, so a mode wired to the wrong property fails
 * with a ClassCastException, and a null Boolean fails on the getClass or unboxing call.
 */
package com.taltato.gallery.fragment;

import android.graphics.Insets;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;
import app.collection.ChangeAwareList;
import app.core.PermissionFlagsSource;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function4;
import app.util.StringFormatter;
import app.gallery.filter.ViewMode;
import app.event.AppPrefs;
import app.property.PropertyKey;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import kotlin.Unit;
import app.protobuf.Preconditions;
import app.entry.callbacks.SheetState;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.HolderListAdapter;
import app.gallery.ui.MediaSetGridHolder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Property change callbacks of {@link MediaSetGridFragment}; {@code mode} selects the property handled.
 */
public final class MediaSetGridCallback implements Function4 {
    /**
     * Modes 0 and 1 use a Boolean new value, 2 and 3 only refresh the menu, 4 sets selection mode
     * on holders, and any other value handles a SheetState change.
     */
    public final int mode;
    public final MediaSetGridFragment fragment;

    public MediaSetGridCallback(MediaSetGridFragment mediaSetGridFragment, int i) {
        this.mode = i;
        this.fragment = mediaSetGridFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        Unit unit = Unit.INSTANCE;
        MediaSetGridFragment mediaSetGridFragment = this.fragment;
        switch (this.mode) {
            case 0: {
                EntryActivity activity = (EntryActivity) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean newValue = (Boolean) obj4;
                AppPrefs appPrefs = MediaSetGridFragment.appPrefs;
                // Only the new value is used; the getClass call on the old value only throws if it
                // is null.
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                // Only a change to true cancels touch dispatch; a change back to false does
                // nothing.
                if (newValue) {
                    mediaSetGridFragment.cancelTouchDispatch();
                }
                return unit;
            }
            case 1: {
                PermissionFlagsSource observable = (PermissionFlagsSource) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                boolean visible = (Boolean) obj4;
                AppPrefs appPrefs = MediaSetGridFragment.appPrefs;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                View view = mediaSetGridFragment.mediaSetListContainer;
                if (view != null) {
                    // false makes the container INVISIBLE (4), which keeps its layout space, and
                    // true makes it VISIBLE (0); before the container exists nothing happens.
                    view.setVisibility(!visible ? 4 : 0);
                }
                return unit;
            }
            case 2: {
                SelectableMediaSetListViewModel model = (SelectableMediaSetListViewModel) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                AppPrefs appPrefs = MediaSetGridFragment.appPrefs;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                // Both values are ignored here, so any change of this property just refreshes the
                // selection menu.
                mediaSetGridFragment.updateSelectionMenu();
                return unit;
            }
            case 3: {
                SelectableMediaSetListViewModel model = (SelectableMediaSetListViewModel) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                ((Boolean) obj4).getClass();
                AppPrefs appPrefs = MediaSetGridFragment.appPrefs;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                // Same reaction as mode 2, used for a second property.
                mediaSetGridFragment.updateSelectionMenu();
                return unit;
            }
            case 4: {
                MediaSetGridViewModel model = (MediaSetGridViewModel) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                ((Boolean) obj3).getClass();
                Boolean enabled = (Boolean) obj4;
                // booleanValue throws on a null value before any holder is touched; the boxed
                // value is what reaches the holders.
                enabled.booleanValue();
                AppPrefs appPrefs = MediaSetGridFragment.appPrefs;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                EnumEntries entries = ViewMode.ENTRIES;
                // Walks every ViewMode entry, not just the current one, so list views kept for the
                // other modes also get the new selection mode.
                Iterator viewModes = StringFormatter.iterate(entries, entries);
                while (viewModes.hasNext()) {
                    RecyclerView mediaSetListView = mediaSetGridFragment.getMediaSetListView((ViewMode) viewModes.next());
                    Adapter adapter = mediaSetListView != null ? mediaSetListView.getAdapter() : null;
                    // Only MediaSetGridAdapter adapters are updated; a missing list view or an
                    // adapter of another type is skipped.
                    HolderListAdapter holderListAdapter = adapter instanceof MediaSetGridAdapter ? (MediaSetGridAdapter) adapter : null;
                    if (holderListAdapter != null) {
                        // holderCache values are weak references. Live holders get the new mode,
                        // and entries whose holder has been collected are removed through the
                        // iterator, which is how the map can shrink during the walk without a
                        // ConcurrentModificationException.
                        Iterator it = holderListAdapter.holderCache.entrySet().iterator();
                        while (it.hasNext()) {
                            Object next = it.next();
                            Preconditions.checkNotNullExpressionValue(next, "next(...)");
                            BindingHolder bindingHolder = (BindingHolder) ((WeakReference) ((Map.Entry) next).getValue()).get();
                            if (bindingHolder != null) {
                                // Each live cached holder is cast to MediaSetGridHolder, so a
                                // holder of another type would throw here.
                                MediaSetGridHolder mediaSetGridHolder = (MediaSetGridHolder) bindingHolder;
                                AppPrefs holderAppPrefs = MediaSetGridFragment.appPrefs;
                                mediaSetGridHolder.setSelectionMode(enabled);
                            } else {
                                it.remove();
                            }
                        }
                    }
                }
                return unit;
            }
            default: {
                BaseActivity activity = (BaseActivity) obj;
                PropertyKey propertyKey = (PropertyKey) obj2;
                SheetState oldState = (SheetState) obj3;
                SheetState state = (SheetState) obj4;
                AppPrefs appPrefs = MediaSetGridFragment.appPrefs;
                Preconditions.checkNotNullParameter(propertyKey, "<unused var>");
                Preconditions.checkNotNullParameter(oldState, "<unused var>");
                Preconditions.checkNotNullParameter(state, "state");
                // Ordinal 1 recomputes isInitialized from the list position. Ordinals 0 and 3
                // clear both isExpanding and isInitialized, and any other ordinal clears only
                // isInitialized.
                int ordinal = state.ordinal();
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        // atListEdge stays 0, and so isInitialized becomes false, when no list
                        // view exists for the current view mode.
                        int atListEdge = 0;
                        RecyclerView mediaSetListView2 = mediaSetGridFragment.getMediaSetListView((ViewMode) mediaSetGridFragment.getPropertyValue(MediaSetGridFragment.viewModeProperty));
                        if (mediaSetListView2 != null) {
                            int initialized = 1;
                            // The position check runs only while the fragment is resumed;
                            // otherwise the result is false.
                            if ((Boolean) mediaSetGridFragment.getPropertyValue(Fragment.resumedProperty)) {
                                int childCount = mediaSetListView2.getChildCount();
                                ViewHolder firstHolder = null;
                                ViewHolder lastHolder = null;
                                // Finds the visible holders with the lowest and highest adapter
                                // positions; with no children both stay null, which makes the
                                // check below fail.
                                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                                    ViewHolder itemHolder = mediaSetListView2.getChildViewHolder(mediaSetListView2.getChildAt(childIndex));
                                    if (itemHolder != null) {
                                        if (firstHolder == null || itemHolder.getPosition() < firstHolder.getPosition()) {
                                            firstHolder = itemHolder;
                                        }
                                        if (lastHolder == null || itemHolder.getPosition() > lastHolder.getPosition()) {
                                            lastHolder = itemHolder;
                                        }
                                    }
                                }
                                MediaSetListViewModel mediaSetListViewModel = (MediaSetGridViewModel) mediaSetGridFragment.viewModel;
                                if (mediaSetListViewModel != null) {
                                    List mediaSetList = (ChangeAwareList) mediaSetListViewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY);
                                    // The result stays true only if position 0 is shown with its
                                    // top at or below the safe top inset, and the list's last item
                                    // is not shown with its top above the bottom padding edge.
                                    // Example with 20 sets and a top inset of 48: position 0 at
                                    // top 60 with position 12 last gives true. Position 19 last at
                                    // top 500, in a list of height 1200 with bottom padding 100,
                                    // gives 500 < 1100 and so false.
                                    if (mediaSetList == null || firstHolder == null || firstHolder.getPosition() != 0
                                            || firstHolder.itemView.getTop() < ((Insets) mediaSetGridFragment.getPropertyValue(Fragment.safeLayoutInsetsProperty)).top
                                            || lastHolder != null
                                            && lastHolder.getPosition() == mediaSetList.size() - 1
                                            && lastHolder.itemView.getTop() < mediaSetListView2.getHeight() - mediaSetListView2.getPaddingBottom()) {
                                        initialized = 0;
                                    }
                                } else {
                                    // Without a view model there is no list to compare against, so
                                    // the result is false.
                                    initialized = 0;
                                }
                            } else {
                                initialized = 0;
                            }
                            atListEdge = initialized;
                        }
                        // isInitialized is overwritten on every SheetState change rather than set
                        // once.
                        mediaSetGridFragment.isInitialized = atListEdge != 0;
                        return unit;
                    }
                    if (ordinal != 3) {
                        mediaSetGridFragment.isInitialized = false;
                        return unit;
                    }
                }
                mediaSetGridFragment.isExpanding = false;
                mediaSetGridFragment.isInitialized = false;
                return unit;
            }
        }
    }
}
