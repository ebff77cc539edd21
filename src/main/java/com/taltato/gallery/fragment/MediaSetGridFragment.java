/*
 * Shows the album (media set) list of the entry screen in one of two view modes: a spanned grid or
 * a linear list. Each mode gets its own RecyclerView, built on first use and kept in
 * mediaSetListViews by mode ordinal. Taps and long presses go through handleMediaSetClick and
 * handleMediaSetLongClick, which either toggle selection or open the media grid through
 * EntryActivity once the activity state allows it. A mode change is a three-step sequence:
 * startChangingViewMode builds the target list and raises changingViewModeProperty and
 * nextViewModeProperty, then applyTransitionFrame and applyViewModeTransition draw the frames,
 * then completeChangingViewMode swaps the lists and commits the mode to the view-model. Paddings,
 * scroll offset and the selection toolbar and footer are kept in step through fragment properties,
 * and a refresh task is posted on start and resume and cancelled on stop.
 */
package com.taltato.gallery.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.protobuf.Preconditions;
import app.collection.ChangeAwareList;
import app.collection.ChangeKeys;
import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.core.LazyComponent;
import app.core.PermissionFlags;
import app.core.PermissionFlagsSource;
import app.anim.CubicEasing;
import app.entry.callbacks.SheetState;
import app.entry.callbacks.StateObserverCallback;
import kotlin.enums.EnumEntries;
import app.core.UnexpectedFragmentException;
import app.errors.IllegalStateHandler;
import java.util.Iterator;
import app.media2.MediaInfo2;
import app.media2.MediaKeyIds;
import app.media2.MediaSet;
import app.media2.MediaSetActionLambda;
import app.media2.MediaSetKey;
import app.media2.MediaSetState;
import app.media2.ThumbnailSize;
import app.gallery.filter.GalleryLambda;
import app.gallery.filter.TaskResultHandler;
import app.gallery.filter.ViewMode;
import app.event.AppPrefs;
import app.util.MediaFocusChecker;
import app.property.PropertyKey;
import app.property.ChainedPropertyRef;
import app.protobuf.ViewScrollHelper;
import spans.MediaSetSpanInfoProvider;
import app.util.StringFormatter;
import app.util.AppInstanceHelper;
import app.util.MathUtil;
import app.task.CancellationSource;
import app.task.ScheduledRunnable;
import app.task.SchedulingPolicy;
import app.task.Task;
import app.gallery.ui.BindingHolder;
import app.gallery.ui.HolderListAdapter;
import app.gallery.ui.MediaSetGridHolder;
import app.gallery.ui.SpanInfo;
import app.gallery.ui.SpanItem;
import app.gallery.ui.SpanLookup;
import grid.SpanLine;
import app.gallery.ui.ThumbnailLevel;
import app.gallery.ui.ViewUtilsKt;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.R;
import com.taltato.gallery.activity.BaseActivity;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.lifecycle.MediaSetGridViewModel;
import com.taltato.gallery.lifecycle.MediaSetListViewModel;
import com.taltato.gallery.lifecycle.MediaSetViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.lifecycle.SelectableMediaSetListViewModel;
import com.taltato.gallery.lifecycle.ViewModel;
import com.taltato.gallery.media.MediaSetType;
import com.taltato.gallery.view.FooterBar;
import com.taltato.gallery.view.SpannedGridLayoutManager;
import com.taltato.gallery.view.Toolbar;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;

public class MediaSetGridFragment extends SelectableMediaSetListFragment<MediaSetGridViewModel> {
    /**
     * One AppPrefs object keyed by this class and the event name; the three aliases below hold
     * this same reference, so a reference comparison against any of them matches.
     */
    public static final AppPrefs mediaSetListViewScrolledTag = new AppPrefs(MediaSetGridFragment.class, "MediaSetListViewScrolled");
    /** The same event under the names the list callbacks read to name this class. */
    public static final AppPrefs appPrefs = mediaSetListViewScrolledTag;
    public static final AppPrefs prefs = mediaSetListViewScrolledTag;
    public static final AppPrefs mediaSetListScrolledEvent = mediaSetListViewScrolledTag;
    /**
     * Fragment property keys created in the static block, all with this class as owner and the
     * same flags value. Their defaults are false for the four booleans, NaN for the scroll offset,
     * null for the next view mode and GRID for the view mode.
     */
    public static final PropertyKey changingViewModeProperty;
    public static final PropertyKey scaleGestureDetectedProperty;
    public static final PropertyKey scrollingMediaSetListViewProperty;
    public static final PropertyKey userScrollingMediaSetListViewProperty;
    public static final PropertyKey mediaSetListViewScrollYProperty;
    public static final PropertyKey nextViewModeProperty;
    public static final PropertyKey viewModeProperty;
    /**
     * Eases the animated end of a view-mode change in applyViewModeTransition; factor 1.5 gives 1
     * - (1 - t)^3.
     */
    public static final DecelerateInterpolator decelerateInterpolator;
    public static final Stack pendingStack;
    /**
     * Static, so every instance of this fragment swaps its dataSourceTokens against this same map.
     */
    public static LongSparseArray sharedSparseArray;
    /**
     * Built on first use on the main handler with the VSYNC policy and MediaSetGridTask kind 4.
     * applyViewModeTransition and completeChangingViewMode schedule it, and
     * completeChangingViewMode cancels it once the change ends.
     */
    public ScheduledRunnable viewModeTransitionTask;
    /**
     * onPause cancels it when a scale gesture is flagged as detected.
     */
    public ScheduledRunnable scaleGestureTask;
    /** Clears the scrolling flag of the album list once its scroll settles (MediaSetGridTask kind 6). */
    public ScheduledRunnable completionTask;
    /** Clears the user-scrolling flag of the album list at scroll idle (MediaSetGridTask kind 7). */
    public ScheduledRunnable hintTask;
    /**
     * Footer menu item. updateSelectionMenu enables it only in selection mode and only while the
     * view-model reports canDeleteSelectedMediaSets.
     */
    public MenuItem selectAllMenuItem;
    /** The pinch span when the current scale gesture began; the view-mode progress follows the distance from it. */
    public float pendingScaleY;
    /**
     * When true, the running change plays back toward the current mode. applyTransitionFrame then
     * keeps the current list as the one shown, and completeChangingViewMode restores that list,
     * leaves the view-model mode untouched and resets this flag.
     */
    public boolean isReversedTransition;
    /** Whether the user has scrolled the album list (kept across recreation). */
    public boolean wasUserScrolled;
    /** The last vertical scroll delta of the album list: thumbnail loads reach further ahead in its direction. */
    public int lastScrollDy;
    /** The pinch distance of a whole view-mode change: a quarter of the shorter window side. */
    public float scaleThreshold;
    /**
     * Whether the album list sits at its edges (first item at the top inset, last one not above
     * the bottom padding) while the header expands: the header-offset adjustment then keeps the
     * list aligned with it. Set by the header-state observer (MediaSetGridCallback).
     */
    public boolean isInitialized;
    /**
     * Created in onViewCreated with quick scale off and dropped in onDestroyView.
     */
    public ScaleGestureDetector scaleDetector;
    /**
     * Parent of all album lists. startChangingViewMode throws if this is null when it has to build
     * a list.
     */
    public ViewGroup mediaSetListContainer;
    /**
     * The list that currently receives forwarded touches. cancelTouchDispatch sends it a cancel
     * and clears this field.
     */
    public RecyclerView touchInterceptedListView;
    /**
     * Brought to the front each time a new list is added, so it stays above every list.
     */
    public View overlayView;
    /**
     * Key of a media set whose opening is waiting on a delay. While it is set, clicks and long
     * clicks are refused; onPause clears it.
     */
    public MediaSetKey pendingMediaSetKey;
    /**
     * Progress from 0 to 1 of a view-mode change. With no animated end running, frames use it
     * directly (clamped); once the end animation starts, progress eases from this value to 1.
     */
    public float transitionProgress;
    /**
     * elapsedRealtime at which the animated end of a change began. A value of 0 means no end
     * animation is running, and completeChangingViewMode resets it to 0.
     */
    public long transitionStartTime;
    /**
     * Shown by onViewCreated only when the album list is empty and the first media sync has
     * completed.
     */
    public View noAlbumHintView;
    public MenuItem actionMenuItem;
    public boolean isScrollPositionRestored;
    /**
     * Set when scrollToTop runs before any list exists for the current mode; onDestroyView resets
     * it.
     */
    public boolean scrollToTopPending;
    /**
     * Footer container. The distance from its top to the bottom of the root view becomes the
     * lists' extra bottom padding.
     */
    public View footerView;
    public Toolbar toolbar;
    /**
     * Selection toolbar container. Its bottom edge becomes the lists' extra top padding, and
     * updateSelectionTitle toggles its visibility.
     */
    public View selectionToolbarView;
    /**
     * Runs MediaSetGridTask kind 2 after 300 ms from onMediaCopyingStarted;
     * onMediaCopyingCompleted cancels it.
     */
    public ScheduledRunnable hideHintTask;
    /**
     * Runs MediaSetGridTask kind 1 after 300 ms from onMediaMovingStarted; onMediaMovingCompleted
     * cancels it.
     */
    public ScheduledRunnable showHintTask;
    /**
     * Set by handleMediaSetClick when a click arrives while the header sheet is in the EXPANDING
     * state.
     */
    public boolean isExpanding;
    /**
     * Base padding of each list, by mode ordinal, recorded when the list is built.
     * applyContentPadding adds toolbar, footer and system-bar space on top of it, and scrollToTop
     * reads its top value.
     */
    public final Insets[] mediaSetListPaddings;
    /**
     * One slot per ViewMode ordinal. A slot stays null until startChangingViewMode builds that
     * list, and onDestroyView sets it back to null.
     */
    public final RecyclerView[] mediaSetListViews;
    /**
     * Resolved on first use; onViewCreated reads its read-media flag to hide the pager until
     * access is granted.
     */
    public final LazyComponent permissionFlagsSource;
    /**
     * Runs MediaSetGridTask kind 3. It is posted on start, on resume and after a completed mode
     * change, and cancelled on stop and at the start of a mode change.
     */
    public final ScheduledRunnable mediaSetListRefreshTask;
    /** {@link #mediaSetListRefreshTask} under the name the scroll listener posts it by (at most every 33 ms while scrolling). */
    public final ScheduledRunnable scrollUpdateTask;
    public final HashSet mediaSetKeys;
    /**
     * Resolved on first use; createMediaSetDataSource passes its value to the thumbnail loader.
     */
    public final LazyComponent mediaSetStateComponent;
    /**
     * Thumbnail loads of the album cells, by media: the grid task (MediaSetGridTask kind 3) keeps
     * the loads it still needs here and swaps this map with {@link #sharedSparseArray} on every
     * pass; onStop cancels what is left.
     */
    public LongSparseArray dataSourceTokens;

    static {
        // Assigned inside the first key's arguments and then reused, so all four boolean flags
        // share the FALSE default.
        Boolean defaultValue;
        changingViewModeProperty = new PropertyKey(MediaSetGridFragment.class, "IsChangingViewMode", defaultValue = Boolean.FALSE, 48);
        scaleGestureDetectedProperty = new PropertyKey(MediaSetGridFragment.class, "IsScaleGestureDetected", defaultValue, 48);
        scrollingMediaSetListViewProperty = new PropertyKey(MediaSetGridFragment.class, "IsScrollingMediaSetListView", defaultValue, 48);
        userScrollingMediaSetListViewProperty = new PropertyKey(MediaSetGridFragment.class, "IsUserScrollingMediaSetListView", defaultValue, 48);
        mediaSetListViewScrollYProperty = new PropertyKey(MediaSetGridFragment.class, "MediaSetListViewScrollY", Float.NaN, 48);
        nextViewModeProperty = new PropertyKey(MediaSetGridFragment.class, "NextViewMode", null, 48);
        viewModeProperty = new PropertyKey(MediaSetGridFragment.class, "ViewMode", ViewMode.GRID, 48);
        decelerateInterpolator = new DecelerateInterpolator(1.5F);
        pendingStack = new Stack<>();
        sharedSparseArray = new LongSparseArray<>();
    }

    public MediaSetGridFragment() {
        super(MediaSetGridViewModel.class);
        // Both arrays are sized to the number of view modes, so a mode's ordinal indexes them
        // directly.
        int count = ViewMode.COUNT;
        mediaSetListPaddings = new Insets[count];
        mediaSetListViews = new RecyclerView[count];
        permissionFlagsSource = new LazyComponent(PermissionFlagsSource.class, false, new MediaSetGridCallback2(this, 1));
        mediaSetListRefreshTask = new ScheduledRunnable(this, new MediaSetGridTask(this, 3));
        // Holds the same task object, so cancelling or posting through either field acts on both.
        scrollUpdateTask = mediaSetListRefreshTask;
        mediaSetKeys = new HashSet<>();
        mediaSetStateComponent = new LazyComponent(MediaSetState.class, false, null);
        dataSourceTokens = new LongSparseArray<>();
    }

    /** Opens the grid of the tapped media set; see {@link #handleMediaSetClick(MediaSetGridFragment, MediaSet)}. */
    public final boolean handleMediaSetClick(MediaSet mediaSet) {
        // Forwards to the static form.
        return handleMediaSetClick(this, mediaSet);
    }

    /**
     * Returns true when the click was consumed: a selection was toggled, a delayed open was
     * scheduled, or the media grid opened. In selection mode it only toggles selection. Otherwise
     * it refuses while a set creation is being confirmed, while another open is pending, when the
     * media grid is already on the activity's stack, while the entry pager scrolls, or when the
     * entry view mode is not MEDIA_SET_GRID.
     */
    public static final boolean handleMediaSetClick(MediaSetGridFragment fragment, MediaSet mediaSet) {
        String logTag = LogConfig.TAG;
        String tag = TaskUtils.galleryTag(fragment.getLogTag());
        String message = StringFormatter.prefixed(mediaSet.getKey(), "onMediaSetClick, media set: ");
        String fallback = "null";
        String text;
        // Falls back to the text "null" when no message is built.
        if (message == null || (text = message.toString()) == null) {
            text = "null";
        }
        Log.println(3, tag, text);
        if ((Boolean) fragment.getPropertyValue(SelectableMediaSetListFragment.SELECTION_MODE)) {
            // The full-row entry never takes part in selection, so a click on it in selection mode
            // is refused.
            if (!Preconditions.equal(mediaSet.getKey(), MediaSetKey.FULL_ROW_KEY)) {
                SelectableMediaSetListViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    if (viewModel.isMediaSetSelected(mediaSet.getKey())) {
                        viewModel.deselectMediaSet(mediaSet.getKey());
                        return true;
                    }
                    viewModel.selectMediaSet(mediaSet.getKey());
                    return true;
                }
            }
            return false;
        }
        if ((Boolean) fragment.getPropertyValue(MediaFragment.setCreationConfirmationProperty)) {
            app.util.StringFormatter.log(fragment, 5, "onMediaSetClick, confirming media set creation");
            return false;
        }
        // Only one delayed open can be in flight; later clicks are refused until onPause clears
        // the key.
        if (fragment.pendingMediaSetKey != null) {
            String pendingTag = TaskUtils.galleryTag(fragment.getLogTag());
            String pendingMessage = StringFormatter.prefixed(fragment.pendingMediaSetKey, "onMediaSetClick, opening media grid for media set ");
            if (pendingMessage != null) {
                String pendingText = pendingMessage.toString();
                if (pendingText != null) {
                    fallback = pendingText;
                }
            }
            Log.println(5, pendingTag, fallback);
            return false;
        }
        MediaSetListViewModel listViewModel = fragment.viewModel;
        // Hidden media sets are not accessible while the device is locked
        boolean isAccessible = !(listViewModel != null && (Boolean) listViewModel.getProperty(MediaSetGridViewModel.deviceLockedProperty) && mediaSet.hidden);
        FragmentActivity activityObject = fragment.requireActivity();
        // The media grid can only be opened through EntryActivity; any other host throws.
        if (!(activityObject instanceof EntryActivity)) {
            throw new UnexpectedFragmentException();
        }
        EntryActivity activity = (EntryActivity) activityObject;
        if (activity.viewModeStack.contains(app.entry.callbacks.ViewMode.MEDIA_SET_MEDIA_GRID)) {
            app.util.StringFormatter.log(fragment, 6, "onMediaSetClick, media grid has been opened");
            return false;
        }
        if ((Boolean) activity.getProperty(EntryActivity.isScrollingEntryFragmentsViewPagerProperty)) {
            app.util.StringFormatter.log(fragment, 5, "onMediaSetClick, viewpager of entry fragments is being scrolled");
            return false;
        }
        PropertyKey entryViewModeKey = EntryActivity.viewModeProperty;
        if (activity.getProperty(entryViewModeKey) != app.entry.callbacks.ViewMode.MEDIA_SET_GRID) {
            String modeTag = TaskUtils.galleryTag(fragment.getLogTag());
            String modeMessage = StringFormatter.prefixedValue(activity.getProperty(entryViewModeKey), "onMediaSetClick, current view mode is ");
            if (modeMessage != null) {
                String modeText = modeMessage.toString();
                if (modeText != null) {
                    fallback = modeText;
                }
            }
            Log.println(5, modeTag, fallback);
            return false;
        }
        // Only records the expanding state; the click goes on to be handled below.
        if (activity.getProperty(BaseActivity.headerStateProperty) == SheetState.EXPANDING) {
            fragment.isExpanding = true;
        }
        // A set that is still loading opens after a delay: 400 ms while the first media sync is
        // not complete, 200 ms otherwise.
        if (mediaSet.isLoading()) {
            MediaSetListViewModel currentViewModel = fragment.viewModel;
            long delay;
            if (currentViewModel != null && !(Boolean) currentViewModel.getProperty(MediaViewModel.isFirstMediaSynchronizationCompletedProperty)) {
                String delayTag = TaskUtils.galleryTag(fragment.getLogTag());
                String delayMessage = app.util.StringFormatter.concat("onMediaSetClick, delay opening media grid because media set ",
                        mediaSet.getKey(), " is refreshing and first media sync is not completed");
                if (delayMessage != null) {
                    String delayText = delayMessage.toString();
                    if (delayText != null) {
                        fallback = delayText;
                    }
                }
                Log.println(5, delayTag, fallback);
                delay = 400L;
            } else {
                String delayTag = TaskUtils.galleryTag(fragment.getLogTag());
                String delayMessage = app.util.StringFormatter.concat("onMediaSetClick, delay opening media grid because media set ",
                        mediaSet.getKey(), " is refreshing");
                if (delayMessage != null) {
                    String delayText = delayMessage.toString();
                    if (delayText != null) {
                        fallback = delayText;
                    }
                }
                Log.println(5, delayTag, fallback);
                delay = 200L;
            }
            // The key is recorded before the task is posted, so any click that lands inside the
            // delay is refused.
            fragment.pendingMediaSetKey = mediaSet.getKey();
            fragment.mainHandler.postDelayed(new OpenMediaGridTask(fragment, activityObject, isAccessible, mediaSet), delay);
            return true;
        }
        MediaSetKey key = mediaSet.getKey();
        // The first argument is passed as false, and the third carries the accessibility worked
        // out above; a false result is logged as an error and reported as not handled.
        if (!activity.openMediaSetMediaGrid(false, key, isAccessible)) {
            String failTag = TaskUtils.galleryTag(fragment.getLogTag());
            String failMessage = StringFormatter.prefixed(mediaSet.getKey(), "onMediaSetClick, unable to open media grid for media set ");
            if (failMessage != null) {
                String failText = failMessage.toString();
                if (failText != null) {
                    fallback = failText;
                }
            }
            Log.println(6, failTag, fallback);
            return false;
        }
        return true;
    }

    /**
     * Long press enters selection mode with the pressed set selected. It applies only outside
     * selection mode and only to sets the view-model calls selectable. Unlike a click, a host that
     * is not EntryActivity does not throw; the activity checks are simply skipped. The
     * pending-open, open-grid, pager-scrolling, view-mode and creation-confirmation checks all
     * refuse with false.
     */
    public static final boolean handleMediaSetLongClick(MediaSetGridFragment fragment, MediaSet mediaSet) {
        if (!(Boolean) fragment.getPropertyValue(SelectableMediaSetListFragment.SELECTION_MODE)) {
            SelectableMediaSetListViewModel viewModel = fragment.viewModel;
            if (viewModel != null && viewModel.isMediaSetSelectable(mediaSet)) {
                MediaSetKey pendingKey = fragment.pendingMediaSetKey;
                String fallback = "null";
                if (pendingKey != null) {
                    String logTag = LogConfig.TAG;
                    String tag = TaskUtils.galleryTag(fragment.getLogTag());
                    String message = StringFormatter.prefixed(fragment.pendingMediaSetKey, "onMediaSetLongClick, opening media grid for media set ");
                    if (message != null) {
                        String text = message.toString();
                        if (text != null) {
                            fallback = text;
                        }
                    }
                    Log.println(5, tag, fallback);
                    return false;
                }
                FragmentActivity activityObject = fragment.getActivity();
                EntryActivity activity;
                if (activityObject instanceof EntryActivity) {
                    activity = (EntryActivity) activityObject;
                } else {
                    activity = null;
                }
                if (activity != null) {
                    if (activity.viewModeStack.contains(app.entry.callbacks.ViewMode.MEDIA_SET_MEDIA_GRID)) {
                        String logTag = LogConfig.TAG;
                        app.util.StringFormatter.log(fragment, 6, "onMediaSetLongClick, media grid has been opened");
                        return false;
                    }
                    if ((Boolean) activity.getProperty(EntryActivity.isScrollingEntryFragmentsViewPagerProperty)) {
                        String logTag = LogConfig.TAG;
                        app.util.StringFormatter.log(fragment, 5,
                                "onMediaSetLongClick, viewpager of entry fragments is being scrolled");
                        return false;
                    }
                    PropertyKey entryViewModeKey = EntryActivity.viewModeProperty;
                    if (activity.getProperty(entryViewModeKey) != app.entry.callbacks.ViewMode.MEDIA_SET_GRID) {
                        String logTag = LogConfig.TAG;
                        String tag = TaskUtils.galleryTag(fragment.getLogTag());
                        String message = StringFormatter.prefixedValue(activity.getProperty(entryViewModeKey), "onMediaSetLongClick, current view mode is ");
                        if (message != null) {
                            String text = message.toString();
                            if (text != null) {
                                fallback = text;
                            }
                        }
                        Log.println(5, tag, fallback);
                        return false;
                    }
                }
                if ((Boolean) fragment.getPropertyValue(MediaFragment.setCreationConfirmationProperty)) {
                    String logTag = LogConfig.TAG;
                    app.util.StringFormatter.log(fragment, 5, "onMediaSetLongClick, confirming media set creation");
                    return false;
                }
                // Selection mode is entered before the set is selected, so the selection lands
                // inside the new mode.
                viewModel.enterSelectionMode();
                viewModel.selectMediaSet(mediaSet.getKey());
                return true;
            }
        }
        return false;
    }

    /**
     * Draws one frame of a mode change at progress p from 0 to 1. Unless the change is reversed,
     * the two modes trade places, so with arguments (current, next) the next list fades in and the
     * current list fades out. The outgoing list's alpha is 1 - min(1, 1.5p), so it is gone by p =
     * 2/3; the incoming list stays hidden until p = 0.5, then its alpha is 2(p - 0.5), for example
     * 0.5 at p = 0.75.
     */
    public static final void applyTransitionFrame(MediaSetGridFragment fragment, ViewMode shownMode, ViewMode hiddenMode, float progress) {
        if (!fragment.isReversedTransition) {
            ViewMode swapped = hiddenMode;
            hiddenMode = shownMode;
            shownMode = swapped;
        }
        View shownView = fragment.getMediaSetListView(shownMode);
        View hiddenView = fragment.getMediaSetListView(hiddenMode);
        if (hiddenView != null) {
            float scale;
            // Enum compareTo compares ordinals.
            if (shownMode.compareTo(hiddenMode) > 0) {
                scale = CubicEasing.interpolate(1, progress, 0.25F, 0.75F);
            } else {
                // From 1.0 at p = 0 to 1.33 at p = 1; at p = 0.5 it is about 1.165.
                scale = 1.33F - (1 - progress) * 0.33000004F;
            }
            hiddenView.setAlpha(1 - Math.min(1.0F, 1.5F * progress));
            hiddenView.setScaleX(scale);
            hiddenView.setScaleY(scale);
        }
        if (shownView != null) {
            float scale;
            if (shownMode.compareTo(hiddenMode) > 0) {
                // The incoming list starts at 1.33 and shrinks to 1.0 (1.165 at p = 0.5), matching
                // the 1.33 that startChangingViewMode sets on a target with a larger ordinal.
                scale = 1.33F - 0.33000004F * progress;
            } else {
                // The incoming list starts at 0.75 and grows to 1.0 (0.875 at p = 0.5), matching
                // the 0.75 that startChangingViewMode sets on a target with a smaller ordinal.
                scale = 0.25F * progress + 0.75F;
            }
            shownView.setAlpha(progress <= 0.5F ? 0.0F : 2.0F * (progress - 0.5F));
            // The incoming list is made visible on every frame, whatever its alpha.
            shownView.setVisibility(0);
            shownView.setScaleX(scale);
            shownView.setScaleY(scale);
        }
    }

    /**
     * Returns the adapter position of the first visible item. A linear list asks its layout
     * manager. A spanned grid returns the position of the first cell in its first visible line, or
     * -1 if there is none. A null view, or one with no layout manager or another kind of layout
     * manager, gives 0.
     */
    public static int getFirstVisiblePosition(RecyclerView view) {
        if (view != null) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager != null) {
                if (layoutManager instanceof LinearLayoutManager) {
                    return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
                if (layoutManager instanceof SpannedGridLayoutManager) {
                    SpannedGridLayoutManager manager = (SpannedGridLayoutManager) layoutManager;
                    int firstLine = manager.getVisibleLineRange().getFirst();
                    // Needs a valid visible line and a positive span count before it looks up a
                    // line.
                    if (firstLine >= 0 && firstLine >= 0 && manager.spanCount > 0) {
                        RecyclerView recyclerView = manager.getRecyclerView();
                        Integer position = null;
                        // When the manager is attached to a RecyclerView, that view's recycler and
                        // state are passed so the line can be built if needed; otherwise both are
                        // null.
                        SpanLine line = manager.ensureLine(firstLine, recyclerView != null ? ViewScrollHelper.getRecycler(recyclerView) : null,
                                recyclerView != null ? ViewScrollHelper.getState(recyclerView) : null);
                        if (line != null) {
                            SpanItem item = line.cells[0];
                            if (item != null) {
                                position = item.position;
                            }
                            if (position != null) {
                                return position;
                            }
                        }
                    }
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Starts an asynchronous thumbnail load of the given media at the default thumbnail size,
     * using the current MediaSetState. The token cancels the load; onStop cancels every token
     * still held in dataSourceTokens.
     */
    public static final Task createMediaSetDataSource(MediaSetGridFragment fragment, MediaInfo2 mediaInfo, CancellationSource token) {
        String logTag = LogConfig.TAG;
        fragment.getLogTag();
        String tagConstant = LogConfig.TAG;
        MediaSetState value = (MediaSetState) fragment.mediaSetStateComponent.getValue();
        ThumbnailSize thumbnailSize = ThumbnailLevel.DEFAULT_THUMBNAIL_SIZE;
        return MediaFocusChecker.getThumbnailAsync(value, mediaInfo, thumbnailSize, token, MediaKeyIds.DEFAULT_KEYS, 4);
    }

    @Override
    public final void onMediaSetCreationConfirmed(MediaSetType type, String name) {
        // Only directory sets produce a key here; for any other type the key stays null, so the
        // call logs an error and stops. Otherwise the chosen media are sent to the new set from
        // the default source key.
        super.onMediaSetCreationConfirmed(type, name);
        MediaSetKey key = null;
        switch (type) {
            case DIRECTORY:
                {
                    MediaSetGridViewModel viewModel = this.viewModel;
                    if (viewModel != null) {
                        key = MediaSetViewModel.createDirectoryMediaSetKeyOrNull(viewModel, name);
                    }
                    break;
                }
            default:
                break;
        }
        String fallback = "null";
        if (key == null) {
            String logTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getLogTag());
            String message = "onMediaSetCreationConfirmed, unable to create key of media set '" + name + "' with type "
                    + type;
            if (message != null) {
                String text = message.toString();
                if (text != null) {
                    fallback = text;
                }
            }
            Log.println(6, tag, fallback);
            return;
        }
        String logTag = LogConfig.TAG;
        String tag = TaskUtils.galleryTag(getLogTag());
        String message = StringFormatter.prefixed(key, "onMediaSetCreationConfirmed, media set: ");
        if (message != null) {
            String text = message.toString();
            if (text != null) {
                fallback = text;
            }
        }
        Log.println(5, tag, fallback);
        MediaFragment.selectMediaToMediaSet(this, key, MediaSetKey.DEFAULT_SOURCE_KEY);
    }

    @Override
    public final void onMediaSelected(MediaSet mediaSet, boolean selected) {
        // Updates the check mark of the cell for this set in the current list. It runs only when
        // that list's adapter is a MediaSetGridAdapter. The cell is searched first among the
        // list's attached children, then in the adapter's weakly held holder cache. The selection
        // menu is refreshed in every case.
        RecyclerView view = getMediaSetListView((ViewMode) getPropertyValue(viewModeProperty));
        Boolean noState = null;
        RecyclerView.Adapter adapter;
        if (view != null) {
            adapter = view.getAdapter();
        } else {
            adapter = null;
        }
        if (adapter instanceof MediaSetGridAdapter) {
            HolderListAdapter listAdapter = (HolderListAdapter) adapter;
            RecyclerView listView = listAdapter.recyclerView;
            BindingHolder holder;
            // A match among the attached children leaves the block at once and skips the cache
            // scan.
            findHolder: {
                if (listView != null) {
                    int childCount = listView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        RecyclerView.ViewHolder viewHolder = listView.getChildViewHolder(listView.getChildAt(i));
                        if (viewHolder != null) {
                            BindingHolder bindingHolder;
                            if (viewHolder instanceof BindingHolder) {
                                bindingHolder = (BindingHolder) viewHolder;
                            } else {
                                bindingHolder = null;
                            }
                            if (Preconditions.equal(bindingHolder != null ? bindingHolder.element : null, mediaSet)) {
                                holder = (BindingHolder) viewHolder;
                                break findHolder;
                            }
                        }
                    }
                }
                // Fall back to the adapter's cache of weakly referenced holders
                Iterator iterator = listAdapter.holderCache.entrySet().iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        holder = null;
                        break;
                    }
                    Object entry = iterator.next();
                    // Cache entries whose holder has been collected are removed during the scan;
                    // if nothing matches, the holder ends up null.
                    holder = (BindingHolder) ((WeakReference) ((Map.Entry) entry).getValue()).get();
                    if (holder != null) {
                        if (Preconditions.equal(holder.element, mediaSet)) {
                            break;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
            MediaSetGridHolder gridHolder = (MediaSetGridHolder) holder;
            if (gridHolder != null) {
                // Outside selection mode the check state is set to null rather than false.
                gridHolder.setChecked(((Boolean) getPropertyValue(SelectableMediaSetListFragment.SELECTION_MODE)).booleanValue() ? Boolean.valueOf(selected) : noState);
            }
        }
        updateSelectionMenu();
    }

    @Override
    public final void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        super.onPropertyChanged(property, oldValue, newValue);
    }

    @Override
    public final void onSelectionCleared() {
        // Only the title changes here; the menu is left as it is.
        updateSelectionTitle();
    }

    @Override
    public final void onSelectionModeChanged(boolean enabled) {
        // Cancels pending tasks and then pushes the new mode to every holder of the current list.
        // If that list has a MediaSetGridAdapter but no view-model is bound, it returns before the
        // title and menu are refreshed.
        cancelPendingTasks();
        RecyclerView view = getMediaSetListView((ViewMode) getPropertyValue(viewModeProperty));
        HolderListAdapter listAdapter = null;
        RecyclerView.Adapter adapter;
        if (view != null) {
            adapter = view.getAdapter();
        } else {
            adapter = null;
        }
        if (adapter instanceof MediaSetGridAdapter) {
            listAdapter = (MediaSetGridAdapter) adapter;
        }
        if (listAdapter != null) {
            MediaSetGridViewModel viewModel = this.viewModel;
            if (viewModel == null) {
                return;
            }
            listAdapter.forEachHolder(new MediaSetActionLambda(enabled, viewModel));
        }
        updateSelectionTitle();
        updateSelectionMenu();
    }

    public final void applyViewModeTransition() {
        // Draws the next frame of a mode change; it does nothing unless a next mode exists and the
        // fragment is started.
        ViewMode nextMode = (ViewMode) getPropertyValue(nextViewModeProperty);
        if (nextMode != null && (Boolean) getPropertyValue(Fragment.startedProperty)) {
            ViewMode currentMode = (ViewMode) getPropertyValue(viewModeProperty);
            long startTime = transitionStartTime;
            float progress = 1.0F;
            // A start time means the animated end is running. Progress then eases from
            // transitionProgress to 1 over 300 ms: for a start of 0.4 at 150 ms the interpolator
            // gives 1 - 0.5^3 = 0.875, so progress is 0.4 + 0.875 × 0.6 = 0.925. From 300 ms on,
            // progress stays 1.
            if (startTime > 0L) {
                long elapsed = SystemClock.elapsedRealtime() - transitionStartTime;
                if (elapsed < 300L) {
                    float startProgress = transitionProgress;
                    progress = startProgress + decelerateInterpolator.getInterpolation((float) elapsed / 300L) * (1 - startProgress);
                }
                // While progress is more than 0.01 from 1, a frame is drawn and the VSYNC task is
                // rescheduled to call back here; otherwise the change is completed without
                // animation.
                if (Math.abs(1 - progress) > 0.01) {
                    applyTransitionFrame(this, currentMode, nextMode, progress);
                    if (viewModeTransitionTask == null) {
                        viewModeTransitionTask = new ScheduledRunnable(Preconditions.mainHandler(), SchedulingPolicy.VSYNC, new MediaSetGridTask(this, 4));
                    }
                    ScheduledRunnable task = viewModeTransitionTask;
                    int defaultFlags = ScheduledRunnable.DEFAULT_FLAGS;
                    task.schedule(0L);
                    return;
                }
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = "applyViewModeTransition, complete transitioning from " + currentMode + " to " + nextMode;
                String text;
                if (message == null || (text = message.toString()) == null) {
                    text = "null";
                }
                Log.println(5, tag, text);
                completeChangingViewMode(false);
                return;
            }
            // With no end animation running, the frame follows the stored progress, clamped to the
            // range 0 to 1.
            applyTransitionFrame(this, currentMode, nextMode, Math.max(0.0F, Math.min(1.0F, transitionProgress)));
        }
    }

    @Override
    public final boolean scrollToTop() {
        // Returns true when the list is at the top, has been scrolled there, or the scroll is
        // deferred because no list exists yet. It returns false only when scrolling could not be
        // stopped.
        ViewMode viewMode = (ViewMode) getPropertyValue(viewModeProperty);
        RecyclerView view = getMediaSetListView(viewMode);
        if (view == null) {
            String logTag = LogConfig.TAG;
            app.util.StringFormatter.log(this, 5, "scrollToTop, scroll later");
            scrollToTopPending = true;
            return true;
        }
        if (!stopScrolling()) {
            return false;
        }
        Insets insets = mediaSetListPaddings[viewMode.ordinal()];
        int paddingTop = insets != null ? insets.top : 0;
        FragmentActivity activityObject = getActivity();
        boolean isBaseActivity = activityObject instanceof BaseActivity;
        ViewGroup.MarginLayoutParams params = null;
        BaseActivity activity;
        if (isBaseActivity) {
            activity = (BaseActivity) activityObject;
        } else {
            activity = null;
        }
        // The target top is the header bottom under a BaseActivity, or the status bar size
        // otherwise, plus the list's base top padding. For example, a header bottom of 200 and a
        // base padding of 16 give 216.
        int targetTop = (activity != null ? ((Number) activity.getProperty(BaseActivity.headerBottomProperty)).intValue()
                : ((Number) getPropertyValue(Fragment.statusBarSizeProperty)).intValue()) + paddingTop;
        RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            View itemView = holder.itemView;
            int top = itemView.getTop();
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                params = (ViewGroup.MarginLayoutParams) layoutParams;
            }
            // When the first item, less its top margin, already sits at or below the target,
            // nothing scrolls.
            if (top - (params != null ? params.topMargin : 0) >= targetTop) {
                return true;
            }
        }
        // The offset is measured from the list's top padding. With a target of 216 and a padding
        // top of 240, item 0 is placed at -24 past that edge.
        int offset = targetTop - view.getPaddingTop();
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, offset);
            return true;
        }
        if (layoutManager instanceof SpannedGridLayoutManager) {
            ((SpannedGridLayoutManager) layoutManager).scrollToPositionWithFraction(0, Float.NaN, offset);
            return true;
        }
        // Any other layout manager just scrolls to position 0, with no offset.
        view.scrollToPosition(0);
        return true;
    }

    public final void cancelTouchDispatch() {
        // Sends a cancel to the list that was receiving forwarded touches and forgets it, so
        // startChangingViewMode can take over cleanly.
        if (touchInterceptedListView != null) {
            String logTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getLogTag());
            String message = StringFormatter.prefixedValue(getPropertyValue(viewModeProperty), "cancelDispatchingTouchEventToMediaSetListView, view mode: ");
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(5, tag, text);
            RecyclerView view = touchInterceptedListView;
            ViewUtilsKt.cancelTouch(view);
            touchInterceptedListView = null;
        }
    }

    public final boolean stopScrolling() {
        // Must run on the main thread. Returns false only when the current mode has no list.
        Preconditions.checkMainThread(this);
        RecyclerView view = getMediaSetListView((ViewMode) getPropertyValue(viewModeProperty));
        if (view == null) {
            return false;
        }
        view.stopScroll();
        return true;
    }

    /**
     * Ends a mode change and returns false when there is nothing to end: no change in progress, no
     * next mode, or no view-model. Asked to animate toward a different mode, it only starts the
     * 300 ms eased run, whose final frame calls back here with animate false. Otherwise a forward
     * change hides the old list and shows the new one at full alpha and scale, while a reversed
     * change restores the old list and hides the new one. A forward change then commits the new
     * mode to the view-model.
     */
    public final boolean completeChangingViewMode(boolean animate) {
        PropertyKey changingKey = MediaSetGridFragment.changingViewModeProperty;
        if (!(Boolean) getPropertyValue(changingKey)) {
            return false;
        }
        PropertyKey nextKey = MediaSetGridFragment.nextViewModeProperty;
        ViewMode nextMode = (ViewMode) getPropertyValue(nextKey);
        if (nextMode == null) {
            String logTag = LogConfig.TAG;
            app.util.StringFormatter.log(this, 6, "completeChangingViewMode, no next view mode");
            return false;
        }
        ViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            String logTag = LogConfig.TAG;
            app.util.StringFormatter.log(this, 6, "completeChangingViewMode, no view-model");
            return false;
        }
        ViewMode currentMode = (ViewMode) getPropertyValue(viewModeProperty);
        String fallback = "null";
        // When the next mode equals the current one, as with the very first list build, the change
        // ends at once even if animation was asked for.
        if (animate && nextMode != currentMode) {
            if (isReversedTransition) {
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = "completeChangingViewMode, animate back from " + nextMode + " to " + currentMode;
                if (message != null) {
                    String text = message.toString();
                    if (text != null) {
                        fallback = text;
                    }
                }
                Log.println(5, tag, fallback);
            } else {
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = "completeChangingViewMode, animate from " + currentMode + " to " + nextMode;
                if (message != null) {
                    String text = message.toString();
                    if (text != null) {
                        fallback = text;
                    }
                }
                Log.println(5, tag, fallback);
            }
            // Starting the clock switches applyViewModeTransition from following the stored
            // progress to easing toward 1.
            transitionStartTime = SystemClock.elapsedRealtime();
            if (viewModeTransitionTask == null) {
                viewModeTransitionTask = new ScheduledRunnable(Preconditions.mainHandler(), SchedulingPolicy.VSYNC, new MediaSetGridTask(this, 4));
            }
            ScheduledRunnable task = viewModeTransitionTask;
            int defaultFlags = ScheduledRunnable.DEFAULT_FLAGS;
            task.schedule(0L);
            return true;
        }
        boolean reversed = isReversedTransition;
        RecyclerView[] views = mediaSetListViews;
        if (!reversed) {
            if (nextMode != currentMode) {
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = "completeChangingViewMode, from " + currentMode + " to " + nextMode;
                if (message != null) {
                    String text = message.toString();
                    if (text != null) {
                        fallback = text;
                    }
                }
                Log.println(5, tag, fallback);
            } else {
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = "completeChangingViewMode, to " + nextMode;
                if (message != null) {
                    String text = message.toString();
                    if (text != null) {
                        fallback = text;
                    }
                }
                Log.println(5, tag, fallback);
            }
            View currentView = views[currentMode.ordinal()];
            if (currentView != null) {
                currentView.setVisibility(8);
            }
            View nextView = views[nextMode.ordinal()];
            if (nextView != null) {
                nextView.setAlpha(1.0F);
                nextView.setScaleX(1.0F);
                nextView.setScaleY(1.0F);
                nextView.setVisibility(0);
            }
        } else {
            // A change whose next mode equals the current mode cannot be reversed, because there
            // is no previous list to go back to.
            if (nextMode == currentMode) {
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = "completeChangingViewMode, cancel changing to " + nextMode;
                if (message != null) {
                    String text = message.toString();
                    if (text != null) {
                        fallback = text;
                    }
                }
                Log.println(6, tag, fallback);
                throw new IllegalStateException("Cannot cancel initial view mode change.");
            }
            String logTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getLogTag());
            String message = "completeChangingViewMode, cancel changing from " + currentMode + " to " + nextMode;
            if (message != null) {
                String text = message.toString();
                if (text != null) {
                    fallback = text;
                }
            }
            Log.println(5, tag, fallback);
            View currentView = views[currentMode.ordinal()];
            if (currentView != null) {
                currentView.setAlpha(1.0F);
                currentView.setScaleX(1.0F);
                currentView.setScaleY(1.0F);
                currentView.setVisibility(0);
            }
            View nextView = views[nextMode.ordinal()];
            if (nextView != null) {
                nextView.setVisibility(8);
            }
        }
        transitionStartTime = 0L;
        transitionProgress = 0.0F;
        ScheduledRunnable task = viewModeTransitionTask;
        if (task != null) {
            task.cancel();
        }
        // The fragment's view mode is bound to this view-model property in bindViewModel. A
        // reversed change leaves the mode unchanged and only clears the reversed flag.
        if (!isReversedTransition) {
            viewModel.setProperty(MediaSetGridViewModel.viewModeProperty, nextMode);
        } else {
            isReversedTransition = false;
        }
        putPropertyValue(nextKey, null);
        putPropertyValue(changingKey, Boolean.FALSE);
        // updateScrollOffset returns early while the change flag is set, so it runs only after the
        // flag has been cleared.
        updateScrollOffset();
        ScheduledRunnable.tryPostNow(mediaSetListRefreshTask);
        return true;
    }

    public final RecyclerView getMediaSetListView(ViewMode viewMode) {
        // Null until startChangingViewMode has built the list for that mode.
        return mediaSetListViews[viewMode.ordinal()];
    }

    /**
     * Derives a size from the given width and span level. In landscape (orientation 2), the
     * landscape default gives width/8 and every other level gives width/4. In portrait,
     * THREE_QUARTER gives 3/4 of the width, HALF gives half, and every other level a quarter. For
     * a width of 1000 that is 750, 500 or 250 in portrait, and 125 or 250 in landscape.
     */
    public final int calculateSpanSize(int width, SpanInfo spanInfo) {
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                Configuration configuration = resources.getConfiguration();
                if (configuration != null && configuration.orientation == 2) {
                    if (spanInfo.equals(ThumbnailLevel.LANDSCAPE_DEFAULT)) {
                        return MathUtil.roundToInt(width / 8.0F);
                    }
                    return MathUtil.roundToInt(width / 4.0F);
                }
            }
        }
        if (spanInfo.equals(ThumbnailLevel.THREE_QUARTER)) {
            return MathUtil.roundToInt(width * 3.0F / 4);
        }
        if (spanInfo.equals(ThumbnailLevel.HALF)) {
            return MathUtil.roundToInt(width / 2.0F);
        }
        return MathUtil.roundToInt(width / 4.0F);
    }

    @Override
    public final void onAttach(FragmentActivity context) {
        // The observers are registered as closeables, so they live and are released with the
        // fragment. The scale threshold is taken once here from the window size at attach: a 1080
        // × 2340 window gives 270.
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            addCloseable(activity.observeProperty(BaseActivity.headerBottomProperty, new MediaSetGridScrollAdjuster(this, context, 2)));
            addCloseable(activity.observeProperty(BaseActivity.headerStateProperty, new MediaSetGridCallback(this, 5)));
            PropertyKey widthKey = BaseActivity.windowWidthProperty;
            addCloseable(activity.observeProperty(widthKey, new MediaSetGridScrollAdjuster(this, context, 0)));
            PropertyKey heightKey = BaseActivity.windowHeightProperty;
            addCloseable(activity.observeProperty(heightKey, new MediaSetGridScrollAdjuster(this, context, 1)));
            scaleThreshold = Math.min(((Number) activity.getProperty(heightKey)).intValue(), ((Number) activity.getProperty(widthKey)).intValue()) * 0.25F;
        }
        if (context instanceof EntryActivity) {
            // Only EntryActivity supplies the pager-scrolling flag, so this observer is added only
            // for that host.
            addCloseable(((EntryActivity) context).observeProperty(EntryActivity.isScrollingEntryFragmentsViewPagerProperty, new MediaSetGridCallback(this, 0)));
        }
    }

    /**
     * Picks how many spans the album at this position takes, checked in order. A large-tile key
     * gets THREE_QUARTER, and a regular-tile key the default for the orientation. A full-row key
     * spans spanCount by 1 in portrait and takes the default in landscape. Any other set gets HALF
     * when its key type is SYSTEM, THREE_QUARTER when the whole list has at most three sets, HALF
     * when the set holds at least 100 items, and the default otherwise. For example, in a list of
     * ten sets a user album with 150 items gets HALF and one with 40 gets the default.
     */
    public final SpanInfo getSpanInfo(ChangeAwareList mediaSets, int position, int spanCount) {
        Context context = getContext();
        int landscape = 0;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                Configuration configuration = resources.getConfiguration();
                if (configuration != null && configuration.orientation == 2) {
                    landscape = 1;
                }
            }
        }
        SpanInfo defaultInfo = landscape != 0 ? ThumbnailLevel.LANDSCAPE_DEFAULT : ThumbnailLevel.PORTRAIT_DEFAULT;
        if (Preconditions.equal(((MediaSet) mediaSets.get(position)).getKey(), MediaSetKey.LARGE_TILE_KEY)) {
            return ThumbnailLevel.THREE_QUARTER;
        }
        if (!Preconditions.equal(((MediaSet) mediaSets.get(position)).getKey(), MediaSetKey.REGULAR_TILE_KEY)) {
            if (Preconditions.equal(((MediaSet) mediaSets.get(position)).getKey(), MediaSetKey.FULL_ROW_KEY)) {
                if (landscape == 0) {
                    return new SpanInfo(spanCount, 1);
                }
            } else {
                if (((MediaSet) mediaSets.get(position)).getKey().type == MediaSetType.SYSTEM) {
                    return ThumbnailLevel.HALF;
                }
                // This list-size check comes before the item-count check, so in a list of three or
                // fewer a large album still gets THREE_QUARTER.
                if (mediaSets.size() <= 3) {
                    return ThumbnailLevel.THREE_QUARTER;
                }
                if (((MediaSet) mediaSets.get(position)).getSize() >= 100) {
                    return ThumbnailLevel.HALF;
                }
            }
        }
        return defaultInfo;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppPrefs appPrefs = GalleryApplication.appPrefs;
        AppInstanceHelper.getApplication();
        // Restores the user-scrolled flag; onSaveInstanceState writes it only when it is true, so
        // a missing key reads as false.
        wasUserScrolled = bundle != null ? bundle.getBoolean("is_user_scrolled_media_set_list_view", false) : false;
    }

    @Override
    public final void bindViewModel(MediaSetGridViewModel viewModel) {
        // Every observer added here is a closeable held by the fragment.
        super.bindViewModel(viewModel);
        addCloseable(viewModel.observeProperty(SelectableMediaSetListViewModel.canDeleteSelectedMediaSets, new MediaSetGridCallback(this, 2)));
        addCloseable(viewModel.observeProperty(SelectableMediaSetListViewModel.canRenameSelectedMediaSet, new MediaSetGridCallback(this, 3)));
        addCloseable(viewModel.observeProperty(MediaSetGridViewModel.deviceLockedProperty, new MediaSetGridCallback(this, 4)));
        PropertyKey firstSyncKey = MediaViewModel.isFirstMediaSynchronizationCompletedProperty;
        // The first-sync observer is added only while that sync is still incomplete.
        if (!(Boolean) viewModel.getProperty(firstSyncKey)) {
            addCloseable(viewModel.observeProperty(firstSyncKey, new StateObserverCallback(6, viewModel, this)));
        }
        ChangeAwareList mediaSets = (ChangeAwareList) viewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY);
        // Reacts to changes in the album list itself, not only to a new list object.
        addCloseable(mediaSets.subscribe(ChangeKeys.CHANGED_KEY, new GalleryLambda(viewModel, mediaSets, this, 3)));
        // Mirrors the view-model's view mode into the fragment property that the rest of this
        // class reads.
        Fragment.bindProperty(this, viewModel, MediaSetGridViewModel.viewModeProperty, viewModeProperty);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; the framework adds the view itself.
        return inflater.inflate(R.layout.frag_media_set_grid, container, false);
    }

    /** {@link #updateScrollOffset()} under the name the scroll listener calls. */
    public final void updateScrollState() {
        updateScrollOffset();
    }

    /**
     * Publishes how far the current list has scrolled past its top padding, computed as padding
     * top minus the first item's top plus that item's top margin. For example, padding 240, item
     * top 200 and margin 8 give 48. The value is NaN when there is no list, the adapter is empty,
     * or item 0 is not laid out. Nothing is published while a mode change is running.
     */
    public final void updateScrollOffset() {
        if ((Boolean) getPropertyValue(changingViewModeProperty)) {
            return;
        }
        RecyclerView view = getMediaSetListView((ViewMode) getPropertyValue(viewModeProperty));
        float scrollY = Float.NaN;
        if (view != null) {
            RecyclerView.Adapter adapter = view.getAdapter();
            int noMargin = 0;
            if ((adapter != null ? adapter.getItemCount() : 0) > 0) {
                RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        ViewGroup.MarginLayoutParams params;
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            params = (ViewGroup.MarginLayoutParams) layoutParams;
                        } else {
                            params = null;
                        }
                        int topMargin = params != null ? params.topMargin : noMargin;
                        scrollY = view.getPaddingTop() - itemView.getTop() + topMargin;
                    }
                }
            }
        }
        Float boxedScrollY = scrollY;
        putPropertyValue(mediaSetListViewScrollYProperty, boxedScrollY);
    }

    @Override
    public final void onDestroyView() {
        try {
            // Tears down every mode's list on the main thread, then clears the held references
            // before calling the superclass.
            Preconditions.checkMainThread(this);
            EnumEntries entries = ViewMode.ENTRIES;
            Iterator iterator = StringFormatter.iterateEntries(entries, entries);
            while (iterator.hasNext()) {
                ViewMode viewMode = (ViewMode) iterator.next();
                int ordinal = viewMode.ordinal();
                RecyclerView[] views = mediaSetListViews;
                RecyclerView view = views[ordinal];
                if (view != null) {
                    String logTag = LogConfig.TAG;
                    String tag = TaskUtils.galleryTag(getLogTag());
                    String message = "destroyMediaSetListViews, view mode: " + viewMode;
                    String text;
                    if (message == null || (text = message.toString()) == null) {
                        text = "null";
                    }
                    Log.println(5, tag, text);
                    RecyclerView.Adapter adapter = view.getAdapter();
                    // Adapters and recycled-view pools that are Closeable are closed before the
                    // list is dropped.
                    if (adapter != null && adapter instanceof Closeable) {
                        ((Closeable) adapter).close();
                    }
                    // Detaching the adapter releases the list's hold on it.
                    view.setAdapter(null);
                    RecyclerView.RecycledViewPool recycledViewPool = view.getRecycledViewPool();
                    Closeable closeable;
                    if (recycledViewPool instanceof Closeable) {
                        closeable = (Closeable) recycledViewPool;
                    } else {
                        closeable = null;
                    }
                    if (closeable != null) {
                        closeable.close();
                    }
                    ViewGroup container = mediaSetListContainer;
                    if (container != null) {
                        container.removeView(view);
                    }
                    views[ordinal] = null;
                }
                views[ordinal] = null;
            }
            mediaSetListContainer = null;
            overlayView = null;
            scaleDetector = null;
            scrollToTopPending = false;
            super.onDestroyView();
        } catch (Throwable thrown) {
            // Any throwable, including the checked exception close() may throw, is rethrown
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Begins a change to targetMode and returns false only when a change is already in progress.
     * Already showing the target with its list built counts as done at once. Otherwise it raises
     * the change flags, builds the target list if it is missing, optionally carries the scroll
     * position across, and primes both lists for the first frame. When current and target are the
     * same but the list is missing, as on first display, the same path builds that list.
     */
    public final boolean startChangingViewMode(ViewMode targetMode, boolean keepScrollPosition, float pivotY) {
        PropertyKey changingKey = MediaSetGridFragment.changingViewModeProperty;
        if ((Boolean) getPropertyValue(changingKey)) {
            String logTag = LogConfig.TAG;
            app.util.StringFormatter.log(this, 5, "startChangingViewMode, changing view mode");
            return false;
        }
        ViewMode currentMode = (ViewMode) getPropertyValue(viewModeProperty);
        int currentOrdinal = currentMode.ordinal();
        RecyclerView[] views = mediaSetListViews;
        RecyclerView currentView = views[currentOrdinal];
        if (currentMode == targetMode && currentView != null) {
            return true;
        }
        // Stops the refresh task so it cannot run against a half-built list.
        mediaSetListRefreshTask.cancel();
        String fallback = "null";
        if (currentMode != targetMode) {
            String logTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getLogTag());
            String message = "startChangingViewMode, from " + currentMode + " to " + targetMode;
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(5, tag, text);
        } else {
            String logTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getLogTag());
            String message = "startChangingViewMode, to " + targetMode;
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(5, tag, text);
        }
        // Sets the next mode before the change flag, so a change in progress always has a target.
        putPropertyValue(nextViewModeProperty, targetMode);
        putPropertyValue(changingKey, Boolean.TRUE);
        cancelTouchDispatch();
        Preconditions.checkMainThread(this);
        int targetOrdinal = targetMode.ordinal();
        RecyclerView targetView = views[targetOrdinal];
        if (targetView == null) {
            ViewGroup container = mediaSetListContainer;
            if (container != null) {
                String logTag = LogConfig.TAG;
                String tag = TaskUtils.galleryTag(getLogTag());
                String message = "setupMediaSetListView, view mode: " + targetMode;
                if (message != null) {
                    String text = message.toString();
                    if (text != null) {
                        fallback = text;
                    }
                }
                Log.println(5, tag, fallback);
                MediaSetGridViewModel viewModel = this.viewModel;
                ChangeAwareList mediaSets = (ChangeAwareList) viewModel.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY);
                // The new list keeps drawing into its padding and fills its parent (-1 is
                // MATCH_PARENT).
                targetView = new RecyclerView(requireContext(), null);
                targetView.setClipToPadding(false);
                targetView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                views[targetOrdinal] = targetView;
                View containerView = mediaSetListContainer;
                if (containerView != null) {
                    // This dimension is used below as the left and right padding, so the usable
                    // width is the container width minus twice its value.
                    int dimensionPixelSize = getResources().getDimensionPixelSize(2131166095);
                    int width = containerView.getWidth() - dimensionPixelSize * 2;
                    int modeOrdinal = targetMode.ordinal();
                    // Ordinal 1 gets a linear list and ordinal 0 a spanned grid whose span sizes
                    // come from this fragment; any other ordinal throws.
                    if (modeOrdinal != 0) {
                        if (modeOrdinal != 1) {
                            throw new IllegalStateHandler(0);
                        }
                        targetView.setAdapter(new MediaSetGridAdapter(this, mediaSets));
                        targetView.setItemAnimator(null);
                        targetView.setLayoutManager(new LinearLayoutManager(requireContext()));
                    } else {
                        targetView.setAdapter(new MediaSetGridAdapter2(this, width, mediaSets));
                        targetView.setItemAnimator(null);
                        SpannedGridLayoutManager manager = new SpannedGridLayoutManager(getResources().getInteger(2131427386));
                        manager.setSpanInfoProvider(new MediaSetSpanInfoProvider(this, width, mediaSets));
                        targetView.setLayoutManager(manager);
                    }
                    // Records the padding just set as the base for this mode, then
                    // applyContentPadding adds the toolbar, footer and inset space on top of it.
                    targetView.setPadding(dimensionPixelSize, getResources().getDimensionPixelSize(2131166096), dimensionPixelSize,
                            getResources().getDimensionPixelSize(2131166094));
                    int paddingOrdinal = targetMode.ordinal();
                    DecelerateInterpolator interpolator = ViewUtilsKt.DEFAULT_INTERPOLATOR;
                    Insets insets = Insets.of(targetView.getPaddingLeft(), targetView.getPaddingTop(), targetView.getPaddingRight(),
                            targetView.getPaddingBottom());
                    mediaSetListPaddings[paddingOrdinal] = insets;
                    updateMediaSetListViewPadding(targetView);
                    // Each list gets its own scroll listener, tagged with its mode.
                    targetView.addOnScrollListener(new MediaScrollListener(this, targetMode, 1));
                }
                container.addView(targetView);
                // Keeps the overlay above the newly added list.
                View overlay = overlayView;
                if (overlay != null) {
                    overlay.bringToFront();
                }
            } else {
                targetView = null;
            }
            // If the container is not there yet, the list cannot be built and the change cannot go
            // ahead.
            if (targetView == null) {
                throw new IllegalStateException("Container of media set lists is not ready yet.");
            }
        }
        if (keepScrollPosition) {
            // With no current list, getFirstVisiblePosition gives 0, so the new list starts at its
            // top.
            targetView.scrollToPosition(getFirstVisiblePosition(currentView));
        }
        if (currentView != null) {
            currentView.setAlpha(1.0F);
            // Both lists scale from the left edge at the given height, so the zoom stays anchored
            // at the pinch point.
            currentView.setPivotX(0.0F);
            currentView.setPivotY(pivotY);
        }
        targetView.setAlpha(0.0F);
        targetView.setPivotX(0.0F);
        targetView.setPivotY(pivotY);
        targetView.setVisibility(0);
        // The starting scale matches the first frame of applyTransitionFrame: 1.33 when the
        // target's ordinal is larger, 0.75 otherwise. Alpha starts at 0 in both cases.
        if (targetMode.compareTo(currentMode) > 0) {
            targetView.setScaleX(1.33F);
            targetView.setScaleY(1.33F);
            return true;
        }
        targetView.setScaleX(0.75F);
        targetView.setScaleY(0.75F);
        return true;
    }

    public final void updateMediaSetListViewPadding(RecyclerView view) {
        applyContentPadding(view);
    }

    /**
     * {@link #updateMediaSetListViewPadding} under the name the toolbar and footer layout listeners
     * call (null: the list of the current view mode).
     */
    public final void applyContentPadding(RecyclerView view) {
        // The base padding is read for the fragment's current mode, whichever list is passed in.
        ViewMode viewMode = (ViewMode) getPropertyValue(viewModeProperty);
        if (view == null) {
            view = getMediaSetListView(viewMode);
            if (view == null) {
                return;
            }
        }
        Insets insets = (Insets) getPropertyValue(Fragment.systemBarInsetsProperty);
        int paddingTop = view.getPaddingTop();
        Insets basePadding = mediaSetListPaddings[viewMode.ordinal()];
        if (basePadding == null) {
            basePadding = Insets.NONE;
        }
        int left = basePadding.left;
        View headerView = this.selectionToolbarView;
        // The top padding is the selection toolbar's bottom edge plus the base top. The bottom
        // padding is the part of the root view from the footer's top down, plus the base bottom: a
        // root of 2000, a footer top of 1850 and a base of 20 give 170.
        int top = (headerView != null ? headerView.getBottom() : 0) + basePadding.top;
        int right = basePadding.right;
        View rootView = this.getView();
        int rootHeight = rootView != null ? rootView.getHeight() : 0;
        View footer = this.footerView;
        int bottom = rootHeight - (footer != null ? footer.getTop() : 0) + basePadding.bottom;
        int horizontalInset;
        // In landscape outside multi-window, the side with a system-bar inset (left first) sets
        // the horizontal inset, but never less than the minimum inset. Otherwise the larger of the
        // left and right insets is used on both sides.
        if ((Boolean) getPropertyValue(Fragment.isLandscapeProperty) && !(Boolean) getPropertyValue(Fragment.isInMultiWindowModeProperty)) {
            int insetLeft = insets.left;
            PropertyKey minInsetKey = Fragment.minHorizontalInsetProperty;
            if (insetLeft > 0) {
                horizontalInset = Math.max(insetLeft, ((Number) getPropertyValue(minInsetKey)).intValue());
            } else {
                int insetRight = insets.right;
                if (insetRight > 0) {
                    horizontalInset = Math.max(insetRight, ((Number) getPropertyValue(minInsetKey)).intValue());
                } else {
                    horizontalInset = ((Number) getPropertyValue(minInsetKey)).intValue();
                }
            }
        } else {
            horizontalInset = Math.max(insets.left, insets.right);
        }
        view.setPadding(left + horizontalInset, top, right + horizontalInset, bottom);
        // Keep the content in place unless the user is scrolling
        if (!(Boolean) getPropertyValue(userScrollingMediaSetListViewProperty)) {
            // Scrolls by the change in top padding; going from 240 to 260 scrolls by -20, so the
            // items stay where they were on screen.
            view.scrollBy(0, paddingTop - top);
        }
    }

    public final void updateSelectionMenu() {
        // In selection mode, the two footer actions follow the view-model's delete and rename
        // flags, and the footer is shown; outside it, both actions are disabled and the footer is
        // made invisible (4), so it keeps its layout space. The header-visible property follows
        // the selection mode.
        MediaSetListViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        boolean isSelectionMode = (Boolean) getPropertyValue(SelectableMediaSetListFragment.SELECTION_MODE);
        PropertyKey visibleKey = Fragment.headerVisibleProperty;
        if (isSelectionMode) {
            MenuItem item = selectAllMenuItem;
            if (item != null) {
                ChainedPropertyRef limitRef = SelectableMediaSetListViewModel.mediaSetListLimit;
                item.setEnabled((Boolean) viewModel.getProperty(SelectableMediaSetListViewModel.canDeleteSelectedMediaSets));
            }
            MenuItem actionItem = this.actionMenuItem;
            if (actionItem != null) {
                ChainedPropertyRef limitRef = SelectableMediaSetListViewModel.mediaSetListLimit;
                actionItem.setEnabled((Boolean) viewModel.getProperty(SelectableMediaSetListViewModel.canRenameSelectedMediaSet));
            }
            View footer = this.footerView;
            if (footer != null) {
                footer.setVisibility(0);
            }
            putPropertyValue(visibleKey, Boolean.TRUE);
            return;
        }
        MenuItem item = selectAllMenuItem;
        if (item != null) {
            item.setEnabled(false);
        }
        MenuItem actionItem = this.actionMenuItem;
        if (actionItem != null) {
            actionItem.setEnabled(false);
        }
        View footer = this.footerView;
        if (footer != null) {
            footer.setVisibility(4);
        }
        putPropertyValue(visibleKey, Boolean.FALSE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        PropertyKey scaleKey = MediaSetGridFragment.scaleGestureDetectedProperty;
        if ((Boolean) getPropertyValue(scaleKey)) {
            String logTag = LogConfig.TAG;
            app.util.StringFormatter.log(this, 5, "onPause, cancel scale gesture detected");
            ScheduledRunnable task = scaleGestureTask;
            if (task != null) {
                task.cancel();
            }
            putPropertyValue(scaleKey, Boolean.FALSE);
        }
        if (pendingMediaSetKey != null) {
            String logTag = LogConfig.TAG;
            String tag = TaskUtils.galleryTag(getLogTag());
            String message = StringFormatter.prefixed(pendingMediaSetKey, "onPause, cancel opening media grid for media set ");
            String text;
            if (message == null || (text = message.toString()) == null) {
                text = "null";
            }
            Log.println(5, tag, text);
            pendingMediaSetKey = null;
        }
    }

    public final void updateSelectionTitle() {
        // In selection mode, the toolbar title shows the selected count through a string resource
        // and the selection toolbar is shown; outside it, the toolbar is made invisible. The
        // footer-visible property follows the selection mode.
        MediaSetListViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            return;
        }
        boolean isSelectionMode = (Boolean) getPropertyValue(SelectableMediaSetListFragment.SELECTION_MODE);
        PropertyKey visibleKey = Fragment.footerVisibleProperty;
        if (isSelectionMode) {
            androidx.appcompat.widget.Toolbar titleBar = this.toolbar;
            if (titleBar != null) {
                ChainedPropertyRef limitRef = SelectableMediaSetListViewModel.mediaSetListLimit;
                titleBar.setTitle(getString(2131886392, viewModel.getProperty(SelectableMediaSetListViewModel.selectedMediaSetCount)));
            }
            View header = this.selectionToolbarView;
            if (header != null) {
                header.setVisibility(0);
            }
            putPropertyValue(visibleKey, Boolean.TRUE);
            return;
        }
        View header = this.selectionToolbarView;
        if (header != null) {
            header.setVisibility(4);
        }
        putPropertyValue(visibleKey, Boolean.FALSE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Posts the refresh task again so the list catches up after resuming.
        ScheduledRunnable.tryPostNow(mediaSetListRefreshTask);
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the first visible position of the current list, if there is one.
        RecyclerView view = getMediaSetListView((ViewMode) getPropertyValue(viewModeProperty));
        if (view != null) {
            bundle.putInt("first_visible_position", getFirstVisiblePosition(view));
        }
        if (wasUserScrolled) {
            bundle.putBoolean("is_user_scrolled_media_set_list_view", true);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Posts the refresh task again so the list catches up after starting.
        ScheduledRunnable.tryPostNow(mediaSetListRefreshTask);
    }

    @Override
    public final void onStop() {
        // The refresh task is cancelled first, so no new thumbnail loads are queued while the
        // pending ones are cancelled and the map is cleared.
        mediaSetListRefreshTask.cancel();
        LongSparseArray tokens = this.dataSourceTokens;
        int size = tokens.size();
        for (int i = 0; i < size; i++) {
            ((CancellationSource) tokens.valueAt(i)).cancel();
        }
        this.dataSourceTokens.clear();
        super.onStop();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // Wires the selection toolbar and footer, hides the pager while media may not be read, and
        // waits for window insets before finishing setup of the pager container. It also creates
        // the pinch detector and shows the no-album hint when needed. updateSelectionTitle and
        // updateSelectionMenu run right after their views are stored, so both start out in the
        // correct state.
        super.onViewCreated(view, bundle);
        MediaSetListViewModel model = requireViewModel();
        View toolbarContainer = view.requireViewById(R.id.containerMediaSetSelectionToolbar);
        // When the selection toolbar's layout changes, the list padding is recomputed from the
        // toolbar's new bottom edge.
        toolbarContainer.addOnLayoutChangeListener(new MediaSetGridLayoutListener(this, 0));
        Toolbar toolbarView = (Toolbar) toolbarContainer.requireViewById(R.id.toolbarMediaSetSelection);
        toolbarView.inflateMenu(R.menu.menu_media_set_selection_toolbar);
        toolbarView.setOnMenuItemClickListener(new MenuItemClickLambda(6, model));
        toolbar = toolbarView;
        selectionToolbarView = toolbarContainer;
        updateSelectionTitle();
        View footerContainer = view.requireViewById(R.id.containerMediaSetSelectionFooter);
        // When the footer's layout changes, the list padding is recomputed from the footer's new
        // top edge.
        footerContainer.addOnLayoutChangeListener(new MediaSetGridLayoutListener(this, 1));
        FooterBar bar = (FooterBar) footerContainer.requireViewById(R.id.toolbarMediaSetSelectionFooter);
        bar.inflateMenu(R.menu.menu_media_set_selection_footer);
        Menu menu = bar.getMenu();
        selectAllMenuItem = menu.findItem(R.id.menuItemMediaSetSelectAll);
        actionMenuItem = menu.findItem(R.id.menuItemMediaSetSelectionAction);
        bar.setMenuItemClickListener(new MenuItemClickListener(this, 0));
        footerView = footerContainer;
        updateSelectionMenu();
        View containerView = requireView().requireViewById(R.id.viewpager_entry);
        View container = (ViewGroup) containerView;
        PermissionFlagsSource flagsSource = (PermissionFlagsSource) permissionFlagsSource.getValue();
        PropertyKey readMediaKey = PermissionFlags.readMediaGranted;
        // Without the read-media permission, the pager container is made invisible.
        if (!(Boolean) ((BaseComponent) flagsSource).getProperty(readMediaKey)) {
            container.setVisibility(4);
        }
        Fragment.waitForWindowInsetsAsync(this).withView(ViewGroup.class, new FragmentFactory(2, container))
                .thenWithView(ViewGroup.class, new MediaSetGridCallback2(this, 0))
                .then(new TaskResultHandler(27, this, bundle));
        ScaleGestureDetector detector = new ScaleGestureDetector(requireContext(), new MediaScaleGestureListener(1, this));
        // Quick scale is off, so a double-tap-and-drag does not start a pinch.
        detector.setQuickScaleEnabled(false);
        scaleDetector = detector;
        View hintView = view.requireViewById(R.id.containerHint);
        // The hint shows only when the list is empty after the first sync; an empty list before
        // that sync does not count as having no albums.
        if (((ChangeAwareList) model.getProperty(MediaSetListViewModel.MEDIA_SET_LIST_PROPERTY)).isEmpty()
                && (Boolean) model.getProperty(MediaViewModel.isFirstMediaSynchronizationCompletedProperty)) {
            String logTag = LogConfig.TAG;
            Log.println(5, TaskUtils.galleryTag(getLogTag()), "onViewCreated, show no album hint");
            hintView.setVisibility(0);
        }
        noAlbumHintView = hintView;
    }

    @Override
    public final void onMediaCopyingCompleted() {
        // Cancels the delayed copying task, if any, before the superclass handles completion.
        ScheduledRunnable task = this.hideHintTask;
        if (task != null) {
            task.cancel();
        }
        super.onMediaCopyingCompleted();
    }

    /**
     * The copying progress dialog shows only if copying lasts longer than 300 ms; the completion callback cancels
     * it otherwise.
     */
    @Override
    public final void onMediaCopyingStarted() {
        if (this.hideHintTask == null) {
            this.hideHintTask = new ScheduledRunnable(this, new MediaSetGridTask(this, 2));
        }
        ScheduledRunnable task = this.hideHintTask;
        task.schedule(300L);
    }

    @Override
    public final void onMediaMovingCompleted() {
        // Cancels the delayed moving task, if any, before the superclass handles completion.
        ScheduledRunnable task = this.showHintTask;
        if (task != null) {
            task.cancel();
        }
        super.onMediaMovingCompleted();
    }

    /**
     * Same 300 ms grace period for the moving progress dialog, using the show-hint task.
     */
    @Override
    public final void onMediaMovingStarted() {
        if (this.showHintTask == null) {
            this.showHintTask = new ScheduledRunnable(this, new MediaSetGridTask(this, 1));
        }
        ScheduledRunnable task = this.showHintTask;
        task.schedule(300L);
    }

    /**
     * Rethrows any throwable without declaring it, because the cast to T is erased; the
     * RuntimeException return type lets callers write it after throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
