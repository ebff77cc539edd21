/*
 * Keeps a list of secure-mode media IDs as a fragment property, limits the UI while that list is
 * non-empty, and hides the view until an initial media item is found. The ID list is read from the
 * saved Bundle in onCreate, pushed into the view model and bound to it in bindViewModel, and
 * written back to the Bundle in onSaveInstanceState. onViewCreated and onResume post
 * initialMediaTimeout when an initial media key is set and the view model has no search pending.
 * onInitialMediaFound cancels that timeout and starts a thumbnail load, and onPause and
 * onDestroyView cancel the pending work. The grid menu item opens the entry activity in grid mode
 * and closes this one.
 */
package com.taltato.gallery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taltato.gallery.R;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.CameraFilmstripViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;

import app.protobuf.Preconditions;
import app.gallery.filter.TaskResultHandler;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.entry.callbacks.ViewMode;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaSetKey;
import app.media2.MediaSourceCloser;
import app.property.PropertyKey;
import app.task.CancellationSource;
import app.task.ScheduledRunnable;
import app.util.StringFormatter;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.List;

public final class CameraFilmstripFragment extends MediaSetFilmstripFragment<CameraFilmstripViewModel> {
    /**
     * Key of the secure-mode media ID list; a non-empty list hides the grid menu item and blocks
     * media touches.
     */
    public static final PropertyKey secureModeMediaIdKey;
    /**
     * Wraps CameraFilmstripRunnable kind 0; posted with a delay of 3000 from onViewCreated or
     * onResume, and cancelled in onPause, onDestroyView and onInitialMediaFound.
     */
    public final ScheduledRunnable initialMediaTimeout;
    /**
     * Set by registerMenuItem for the grid_menu ID and cleared in onDestroyView, so
     * updateMenuItemsState only touches an item of the current view.
     */
    public MenuItem gridMenuItem;
    /**
     * Cancellation handle for the thumbnail load started in onInitialMediaFound; onDestroyView
     * cancels it and drops the reference.
     */
    public CancellationSource initialMediaWaiter;

    public CameraFilmstripFragment() {
        super(CameraFilmstripViewModel.class);
        // Created once per fragment instance and kept across view recreation; later code only
        // cancels and re-posts it, never replaces it.
        this.initialMediaTimeout = new ScheduledRunnable(new CameraFilmstripRunnable(this, 0));
    }

    @Override
    public final void bindViewModel(CameraFilmstripViewModel viewModel) {
        Preconditions.checkNotNull(viewModel, "viewModel");
        super.bindViewModel(viewModel);

        // The property may already hold a list restored from the Bundle in onCreate, which runs
        // before the view model is bound.
        PropertyKey key = secureModeMediaIdKey;
        List list = (List) getPropertyValue(key);
        // With no list, the view model keeps its own value and only the binding below links the
        // two.
        if (list != null) {
            viewModel.setValue(CameraFilmstripViewModel.SECURE_MODE_MEDIA_ID_LIST, list);

            MediaSourceCloser closer = viewModel.secureModeMediaSet;
            // Null when the view model has no secure-mode media set, in which case the mediaSetKey
            // property is set to null.
            MediaSetKey mediaSetKey = closer != null ? closer.cacheHolder.mediaSetKey : null;
            this.setProperty(MediaSetFilmstripFragment.mediaSetKey, mediaSetKey);
        }
        // Binds the view-model value to the fragment property, so later changes on either side are
        // carried over.
        Fragment.bindProperty(this, viewModel, CameraFilmstripViewModel.SECURE_MODE_MEDIA_ID_LIST, key);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Only a restored instance can carry an ID list; the key must match the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            ArrayList list = savedInstanceState.getStringArrayList("secure_mode_media_id_list");
            if (list != null) {
                String tag = LogConfig.TAG;
                String logTag = getLogTag();
                String message = app.util.StringFormatter.prefixed(list.size(), "onCreate, restored size of IDs: ");
                String text = "null";
                // The text stays "null" when the formatter returns null; the same pattern is used
                // for every log message in this class.
                if (message != null && (text = message.toString()) == null) {
                    text = "null";
                }
                // Logged at priority 5 with no debug check, unlike the priority-2 messages, which
                // are written only when LogConfig.debugEnabled is set.
                Log.println(5, TaskUtils.galleryTag(logTag), text);
                // Goes through the setProperty override, so the property holds a copy of the
                // restored list. This runs before super.onCreate.
                this.setProperty(secureModeMediaIdKey, list);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        // Cancels any thumbnail load that is still running so that its callback does not reach a
        // destroyed view.
        CancellationSource waiter = this.initialMediaWaiter;
        if (waiter != null) {
            waiter.cancel();
        }
        this.initialMediaWaiter = null;
        this.initialMediaTimeout.cancel();
        // The menu item belongs to the destroyed view; clearing it stops updateMenuItemsState from
        // touching it.
        this.gridMenuItem = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // The wait is logged as stopped only when cancel returns true; onResume re-posts the
        // timeout if the initial media is still expected.
        if (this.initialMediaTimeout.cancel()) {
            String tag = LogConfig.TAG;
            String logTag = getLogTag();
            if (LogConfig.debugEnabled) {
                Log.println(2, TaskUtils.galleryTag(logTag), "onPause, stop waiting for initial media");
            }
        }
        super.onPause();
    }

    @Override
    public final void setProperty(PropertyKey property, Object value) {
        Preconditions.checkNotNull(property, "property");
        // Every value is stored first. For the ID-list key, a List is then stored again as a copy
        // made by toList, so later edits to the caller's list do not reach the property. For
        // example, an ArrayList passed in is replaced by a separate list with the same elements;
        // values of other types are kept as given.
        super.setProperty(property, value);

        if (property.equals(secureModeMediaIdKey) && (value instanceof List)) {
            super.setProperty(property, CollectionsKt.toList((Iterable) value));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        CameraFilmstripViewModel viewModel = (CameraFilmstripViewModel) this.viewModel;
        // A missing view model counts the same as "no search pending", so the wait restarts
        // whenever an initial media key is set.
        if (viewModel == null || !viewModel.initialMediaSearchPending) {
            MediaKey initialMediaKey = (MediaKey) getPropertyValue(FilmstripFragment.initialMediaKey);
            if (initialMediaKey != null) {
                String tag = LogConfig.TAG;
                String logTag = getLogTag();
                if (LogConfig.debugEnabled) {
                    String message = StringFormatter.concat("onResume, start waiting for initial media ", initialMediaKey);
                    String text = "null";
                    if (message != null && (text = message.toString()) == null) {
                        text = "null";
                    }
                    Log.println(2, TaskUtils.galleryTag(logTag), text);
                }
                // Same delay as in onViewCreated; both paths use postIfAbsent.
                this.initialMediaTimeout.postIfAbsent(3000L);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When the property is null nothing is written, so onCreate reads back null and leaves the
        // property unset.
        List propertyValue = (List) getPropertyValue(secureModeMediaIdKey);
        if (propertyValue != null) {
            String tag = LogConfig.TAG;
            String logTag = getLogTag();
            String message = app.util.StringFormatter.prefixed(propertyValue.size(), "onSaveInstanceState, size of IDs: ");
            String text = "null";
            if (message != null && (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(5, TaskUtils.galleryTag(logTag), text);
            Iterable idList = (Iterable) propertyValue;
            // The elements are copied into a PlainList, which is passed where an ArrayList<String>
            // is expected.
            PlainList plainList = new PlainList(0, 0);
            CollectionsKt.toCollection(idList, plainList);
            outState.putStringArrayList("secure_mode_media_id_list", plainList);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Preconditions.checkNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Controls are hidden only on a fresh creation; on a restore the base class keeps its own
        // state.
        if (savedInstanceState == null) {
            this.hideControls(false);
        }
        CameraFilmstripViewModel viewModel = (CameraFilmstripViewModel) this.viewModel;
        // While the view model is still searching for the initial media, the view stays visible
        // and no timeout is posted.
        if (viewModel != null && viewModel.initialMediaSearchPending) {
            return;
        }
        MediaKey initialMediaKey = (MediaKey) getPropertyValue(FilmstripFragment.initialMediaKey);
        if (initialMediaKey == null) {
            return;
        }
        String tag = LogConfig.TAG;
        String logTag = getLogTag();
        String message = StringFormatter.concat("onViewCreated, hide view until initial media ", initialMediaKey, " found");
        String text = "null";
        if (message != null && (text = message.toString()) == null) {
            text = "null";
        }
        Log.println(5, TaskUtils.galleryTag(logTag), text);
        // Hides the whole fragment view until the initial media key is found.
        view.setVisibility(8);
        // The timeout is posted here only if the fragment is already resumed; otherwise onResume
        // posts it.
        if (!((Boolean) getPropertyValue(Fragment.resumedProperty)).booleanValue()) {
            return;
        }
        String logTag2 = getLogTag();
        if (LogConfig.debugEnabled) {
            String waitMessage = StringFormatter.concat("onViewCreated, start waiting for initial media ", initialMediaKey);
            String waitText = "null";
            if (waitMessage != null && (waitText = waitMessage.toString()) == null) {
                waitText = "null";
            }
            Log.println(2, TaskUtils.galleryTag(logTag2), waitText);
        }
        this.initialMediaTimeout.postIfAbsent(3000L);
    }

    @Override
    public final boolean handleMenuItemClick(MenuItem item) {
        Preconditions.checkNotNull(item, "item");
        // Grid items start EntryActivity; every other item goes to the base class. In both cases
        // the method returns true.
        if (item.getItemId() == R.id.grid_menu) {
            Activity activity = this.getActivity();
            // Without an activity the click is only logged and is still reported as handled.
            if (activity == null) {
                String tag = LogConfig.TAG;
                Log.println(5, TaskUtils.galleryTag(getLogTag()), "onMenuItemClick, can't find activity");
            } else {
                Intent intent = new Intent(activity, EntryActivity.class);
                // Flags are passed as a raw integer value.
                intent.setFlags(335544320);
                ViewMode viewMode = ViewMode.ENTRY_MEDIA_GRID;
                // The view mode is sent as the string "ENTRY_MEDIA_GRID", not as a ViewMode value.
                intent.putExtra("view_mode", "ENTRY_MEDIA_GRID");
                this.startActivity(intent);
                // The current activity is finished after the entry activity has been started, so
                // the grid replaces the filmstrip.
                activity.finish();
            }
        } else {
            super.handleMenuItemClick(item);
        }
        return true;
    }

    @Override
    public final void registerMenuItem(ViewGroup container, MenuItem menuItem) {
        Preconditions.checkNotNull(menuItem, "menuItem");
        super.registerMenuItem(container, menuItem);
        // Only the grid item is kept; updateMenuItemsState changes its visibility later.
        if (menuItem.getItemId() == R.id.grid_menu) {
            this.gridMenuItem = menuItem;
        }
    }

    @Override
    public final boolean onMediaTouch(Object media, MotionEvent event) {
        Preconditions.checkNotNull(media, "media");
        List secureIds = (List) getPropertyValue(secureModeMediaIdKey);
        // A non-empty ID list makes touches return false without reaching the base class. Null and
        // empty lists both fall through to the base class.
        if (secureIds != null && !secureIds.isEmpty()) {
            return false;
        }
        return super.onMediaTouch(media, event);
    }

    @Override
    public final void updateMenuItemsState() {
        super.updateMenuItemsState();
        MenuItem gridItem = this.gridMenuItem;
        if (gridItem != null) {
            List secureIds = (List) getPropertyValue(secureModeMediaIdKey);
            // The item is visible when the list is null or empty, and hidden when it holds at
            // least one ID.
            boolean visible = (secureIds == null || secureIds.isEmpty()) ? true : false;
            gridItem.setVisible(visible);
        }
    }

    @Override
    public final void onInitialMediaFound(MediaKey mediaKey, int position) {
        super.onInitialMediaFound(mediaKey, position);
        MediaViewModel viewModel = (CameraFilmstripViewModel) this.viewModel;
        if (viewModel != null) {
            // If the key is not found in the view model, no thumbnail is loaded, but the timeout
            // is still cancelled.
            MediaInfo2 media = viewModel.findMedia(mediaKey);
            if (media != null) {
                // A new source replaces initialMediaWaiter, so onDestroyView can cancel this load.
                CancellationSource source = new CancellationSource();
                this.initialMediaWaiter = source;
                // The thumbnail is loaded with the flag true, and the result is passed to
                // TaskResultHandler kind 21 together with this fragment and the media.
                this.loadThumbnail(media, true, source).addCallback(new TaskResultHandler(21, this, media));
            }
        }
        // The media was found, so the pending timeout is cancelled whether or not the thumbnail
        // load started.
        this.initialMediaTimeout.cancel();
        if (this.getView() != null) {
            // Posts CameraFilmstripRunnable kind 1 only while a view exists.
            this.getHandler().post(new CameraFilmstripRunnable(this, 1));
        }
    }

    static {
        // The key is created once for the class and is owned by this fragment class.
        final PropertyKey sKey = new PropertyKey(CameraFilmstripFragment.class, "SecureModeMediaIdList", null, 56);
        secureModeMediaIdKey = sKey;
    }
}
