/*
 * Routes two-argument callbacks to gallery components by implementing Kotlin's Function2, with the
 * kind field choosing the branch that invoke runs. The target and payload objects are fixed at
 * construction, and each branch casts them to its own types, so the kind, target and payload have
 * to match or invoke fails with a ClassCastException. Most branches pass both call arguments to
 * Preconditions.checkParameter, then act only on target and payload and return Unit; the
 * long-click branch returns a Boolean instead. The work ranges from rebuilding media set
 * membership and re-queuing analysis, through copying thumbnails and syncing toolbar and search
 * flags, to building footer bar buttons and overflow menu entries.
 */
package app.entry.callbacks;

import app.util.MediaKeys;

import androidx.appcompat.content.res.AppCompatResources;
import model.FaceGroupInfo;
import app.protobuf.ObjectPools;

import com.taltato.gallery.media.MediaAnalysisManagerImpl.Companion;
import app.media2.AnalysisMode;
import app.media2.ClickListener;
import app.media2.MediaContentCacheKey;
import app.media2.MediaEvents;
import app.media2.MediaInfo2;
import app.media2.MediaInfoWithSize;
import app.media2.MediaKey;
import app.media2.MediaKeyReplacement;
import app.media2.MediaSet2;
import app.media2.PrioritizedMediaMap;
import app.media2.ThumbnailDiskCache;
import app.media2.ThumbnailLoader;
import app.media2.ThumbnailSize;

import app.collection.ChangeAwareList;
import app.collection.CollectionTracking;
import app.collection.ItemChange;
import app.collection.ListChange;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.collection.ValidatedList;

import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.ScheduledRunnable;
import app.task.Task;
import app.task.TaskPriority;

import app.media.MediaTask;

import app.core.BaseComponent;

import app.gallery.filter.ViewMode2;

import app.gallery.ui.BindingHolder;
import app.gallery.ui.FooterBarUpdater;
import app.gallery.ui.FooterMenuClickListener;
import app.gallery.ui.MediaGridViewHolder;
import app.entry.callbacks.SheetState;
import app.gallery.ui.SimpleMenu;
import app.gallery.ui.SimpleMenuItem;
import app.gallery.ui.TouchableViewHolder;
import app.gallery.ui.TransparentView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.util.StringFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.taltato.gallery.fragment.EntryMediaGridFragment;
import com.taltato.gallery.fragment.FaceGroupMediaSetGridFragment;
import com.taltato.gallery.fragment.FilmstripFragment;
import com.taltato.gallery.fragment.Fragment;
import com.taltato.gallery.fragment.KeyEqualityPredicate;
import com.taltato.gallery.fragment.MediaGridFragment;
import com.taltato.gallery.fragment.MediaSearchFragment;
import com.taltato.gallery.fragment.MediaSetMediaGridFragment;
import com.taltato.gallery.fragment.MediaSetSelectionFragment;
import com.taltato.gallery.fragment.DelayedRemoveTask;
import com.taltato.gallery.fragment.SceneGroupMediaSetGridFragment;
import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.lifecycle.MediaViewModel;
import com.taltato.gallery.media.MediaAnalysisManagerImpl;
import com.taltato.gallery.media.MediaAnalyzer;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.ThumbnailManagerImpl;
import com.taltato.gallery.view.FooterBar;
import com.taltato.gallery.view.ToolbarContainer;

import app.listeners.OverflowMenuCallback;
import app.event.AppPrefs;
import app.event.ListChangeInfo;
import app.event.ViewTransitionEvent;
import app.property.PropertyKey;
import app.menu.OverflowMenu;
import app.menu.OverflowMenuItem;
import kotlin.Unit;
import app.core.UnexpectedFragmentException;
import kotlin.collections.CollectionsKt;
import java.util.Iterator;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function2;
import app.protobuf.Preconditions;
import app.runnables.IndexedRunnable;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One instance serves one callback site: kind is read on every invoke call, so an instance keeps
 * the same behaviour for its whole life. A kind outside 0 to 16 falls through to the footer bar
 * branch, which casts target to FooterBar and payload to SimpleMenu.
 */
public final class MediaActionDispatcher implements Function2 {
    /**
     * Branch selector for invoke; values 0 to 16 each have their own case, and every other value
     * runs the default case.
     */
    public final int kind;
    /**
     * Object the branch acts on, such as a fragment, view model or manager. Each branch casts it
     * to the one type it needs.
     */
    public final Object target;
    /**
     * Second fixed object the branch reads, such as a list, toolbar, bundle, media key or menu.
     * Its expected type also depends on kind.
     */
    public final Object payload;

    /**
     * General constructor: the caller must pair kind with the target and payload types that the
     * matching case of invoke casts to.
     */
    public MediaActionDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Shortcut for the analyzer-invalidated branch: kind is always 2, and the analyzer is stored
     * as payload, which case 2 casts back to MediaAnalyzer.
     */
    public MediaActionDispatcher(MediaAnalysisManagerImpl target, MediaAnalyzer payload) {
        kind = 2;
        this.target = target;
        this.payload = (BaseComponent) payload;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        // Shared Unit return value, so callers that expect Function2 returning Unit get the same
        // object from every non-Boolean branch.
        Object obj = Unit.INSTANCE;
            switch (this.kind) {
                case 0: {
                    Fragment unused = (Fragment) arg1;
                    ViewTransitionEvent e = (ViewTransitionEvent) arg2;
                    Preconditions.checkParameter(unused, "<unused var>");
                    Preconditions.checkParameter(e, "e");
                    ((FragmentHostActivity) this.target).finishForFragment((androidx.fragment.app.Fragment) this.payload);
                    e.handled = true;
                    return obj;
                }
                case 1: {
                    ChangeAwareList unused2 = (ChangeAwareList) arg1;
                    ListChange unused3 = (ListChange) arg2;
                    AppPrefs appPrefs = MediaSearchViewModel.keywordsBaseChangedKey;
                    Preconditions.checkParameter(unused2, "<unused var>");
                    Preconditions.checkParameter(unused3, "<unused var>");
                    // The keyword limit is reached at 8 items: a payload list of 7 keywords gives
                    // false, and 8 or more gives true. The value is recomputed on every list
                    // change, so it also drops back to false when keywords are removed.
                    Boolean valueOf = Boolean.valueOf(((ValidatedList) this.payload).items.size() >= 8);
                    PropertyKey propertyKey = MediaSearchViewModel.maxKeywordCountReached;
                    final MediaSearchViewModel mediaSearchViewModel = (MediaSearchViewModel) this.target;
                    mediaSearchViewModel.setProperty(propertyKey, valueOf);
                    // The section refresher is posted after the property is set, so the refresh
                    // sees the updated limit flag.
                    ScheduledRunnable.tryPostNow(mediaSearchViewModel.sectionRefresher);
                    return obj;
                }
                case 2: {
                    MediaAnalyzer unused8 = (MediaAnalyzer) arg1;
                    ListChangeInfo unused9 = (ListChangeInfo) arg2;
                    Companion companion2 = MediaAnalysisManagerImpl.Companion;
                    Preconditions.checkParameter(unused8, "<unused var>");
                    Preconditions.checkParameter(unused9, "<unused var>");
                    final MediaAnalysisManagerImpl mediaAnalysisManagerImpl = (MediaAnalysisManagerImpl) this.target;
                    mediaAnalysisManagerImpl.getClass();
                    final MediaAnalyzer mediaAnalyzer = (MediaAnalyzer) this.payload;
                    // The analyzer is started before its earlier results are discarded, and the
                    // log line below records how many analyzed media are invalidated.
                    mediaAnalyzer.start();
                    AnalysisMode analysisMode = AnalysisMode.BACKGROUND;
                    // Only slot 0 of completedResults and mediaQueues is used here, matching the
                    // BACKGROUND mode passed to startAnalysis.
                    HashMap hashMap = mediaAnalysisManagerImpl.completedResults[0];
                    String LOG_TAG = LogConfig.TAG;
                    int i2 = Log.println(5, TaskUtils.galleryTag(mediaAnalysisManagerImpl.getLogTag()), "onAnalyzerInvalidated, analyzer " + mediaAnalyzer.getName() + " has been invalidated, invalidate " + hashMap.size() + " analyzed media, mode: " + analysisMode);
                    // When nothing has been analyzed yet there is nothing to re-queue, so analysis
                    // is not restarted.
                    if (!hashMap.isEmpty()) {
                        PrioritizedMediaMap prioritizedMediaMap = mediaAnalysisManagerImpl.mediaQueues[0];
                        Iterator it = hashMap.values().iterator();
                        while (it.hasNext()) {
                            MediaContentCacheKey mediaContentCacheKey = (MediaContentCacheKey) it.next();
                            Preconditions.checkValue(mediaContentCacheKey, "next(...)");
                            MediaContentCacheKey mediaContentCacheKey2 = mediaContentCacheKey;
                            // Each completed entry goes back into the queue under its media key
                            // with replaceEntry, so an item that is already queued is replaced
                            // rather than added twice.
                            prioritizedMediaMap.replaceEntry(mediaContentCacheKey2.mediaKey, mediaContentCacheKey2);
                        }
                        // Results are cleared only after every entry has been re-queued. If they
                        // were cleared first, the loop would have nothing to move.
                        hashMap.clear();
                        // Restarts processing so that the re-queued media are analyzed again with
                        // the now-started analyzer.
                        mediaAnalysisManagerImpl.startAnalysis(analysisMode);
                    }
                    return obj;
                }
                case 3: {
                    MediaSet2 unused10 = (MediaSet2) arg1;
                    ListChangeInfo unused11 = (ListChangeInfo) arg2;
                    Preconditions.checkParameter(unused10, "<unused var>");
                    Preconditions.checkParameter(unused11, "<unused var>");
                    final MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) this.target;
                    mediaManagerImpl.getClass();
                    String LOG_TAG = LogConfig.TAG;
                    MediaSet2 mediaSet2 = (MediaSet2) this.payload;
                    final int mediaCount = mediaSet2.getMediaCount();
                    int i3 = Log.println(5, TaskUtils.galleryTag(mediaManagerImpl.getLogTag()), "onMediaSetMediaInvalidated, media set: " + mediaSet2.mediaSetKey + ", media count: " + mediaCount);
                    // The trace section covers the whole rebuild, and the finally block closes it
                    // even when a source or the media set throws.
                    Trace.beginSection("MM refresh media in media set");
                    try {
                        AtomicLong poolCounter = CollectionTracking.counter;
                        // plainList collects media to add to the set; the pooled list is returned
                        // to ObjectPools once it has been cleared.
                        PlainList plainList = ObjectPools.obtainList();
                        // plainList2 collects media keys to remove from the set, including keys
                        // whose media info no longer exists.
                        PlainList plainList2 = ObjectPools.obtainList();
                        Iterator it2 = mediaManagerImpl.mediaSources.iterator();
                        Preconditions.checkValue(it2, "iterator(...)");
                        while (it2.hasNext()) {
                            Object next = it2.next();
                            Preconditions.checkValue(next, "next(...)");
                            MediaSource mediaSource = (MediaSource) next;
                            // Source ids are copied into an array before the loop, so each source
                            // is scanned through a fixed array of its ids at that moment.
                            for (String str : (String[]) mediaSource.getSourceIds().toArray(new String[0])) {
                                MediaInfo2 mediaInfo = mediaSource.getMediaInfo(str);
                                // No info for the id: a key is built from the source and id,
                                // logged at error level and queued for removal, so a vanished item
                                // cannot stay in the set.
                                if (mediaInfo == null) {
                                    final MediaKey createMediaKey = MediaKeys.createMediaKey(mediaSource, str);
                                    String LOG_TAG2 = LogConfig.TAG;
                                    int i4 = Log.println(6, TaskUtils.galleryTag(mediaManagerImpl.getLogTag()), "onMediaSetMediaInvalidated, media " + createMediaKey + " not found");
                                    plainList2.add(createMediaKey);
                                } else if (mediaSet2.containsMedia(mediaInfo.getKey())) {
                                    if (!mediaSet2.isDisplayable(mediaInfo)) {
                                        plainList2.add(mediaInfo.getKey());
                                    }
                                } else if (mediaSet2.isDisplayable(mediaInfo)) {
                                    plainList.add(mediaInfo);
                                }
                            }
                        }
                        MediaSet2 mediaSet22 = (MediaSet2) this.payload;
                        // Removals run before additions, so one pass can drop stale keys and then
                        // insert newly matching media.
                        mediaSet22.discardMedia(plainList2);
                        mediaSet22.addMedia(plainList);
                        // Both lists are cleared before they go back to the pool, so the next
                        // obtainList caller starts from an empty list.
                        plainList2.clear();
                        plainList.clear();
                        AtomicLong poolCounter2 = CollectionTracking.counter;
                        ObjectPools.recycleList(plainList);
                        ObjectPools.recycleList(plainList2);
                    } finally {
                        Trace.endSection();
                    }
                    return obj;
                }
                case 4: {
                    MediaEvents unused16 = (MediaEvents) arg1;
                    final MediaKeyReplacement e2 = (MediaKeyReplacement) arg2;
                    List presets = ThumbnailManagerImpl.tmTdcKeys;
                    Preconditions.checkParameter(unused16, "<unused var>");
                    Preconditions.checkParameter(e2, "e");
                    final ThumbnailManagerImpl thumbnailManagerImpl = (ThumbnailManagerImpl) this.target;
                    ThumbnailLoader thumbnailLoader = thumbnailManagerImpl.thumbnailCache;
                    // Without a thumbnail cache nothing can be copied, so the key replacement is
                    // ignored.
                    if (thumbnailLoader != null) {
                        EnumEntries entries = ThumbnailSize.ENTRIES;
                        PlainList keys = e2.keys;
                        int size = keys.size();
                        // keys and replacements are read at the same index i, so replacements must
                        // hold at least as many entries as keys, paired by position.
                        for (int i5 = 0; i5 < size; i5++) {
                            MediaKey mediaKey = (MediaKey) keys.get(i5);
                            MediaInfo2 mediaInfo2 = ((MediaManagerImpl) this.payload).getMediaInfo(mediaKey);
                            // Both the old and the new media must still resolve through the
                            // payload manager; if either lookup returns null, that pair is
                            // skipped.
                            if (mediaInfo2 != null) {
                                MediaInfo2 mediaInfo3 = ((MediaManagerImpl) this.payload).getMediaInfo((MediaKey) e2.replacements.get(i5));
                                if (mediaInfo3 != null) {
                                    Iterator x = StringFormatter.iterate(entries, entries);
                                    while (x.hasNext()) {
                                        ThumbnailSize next2 = (ThumbnailSize) x.next();
                                        // Only sizes below SMALL_SCREEN_INNER are copied to the replacement key.
                                        if (next2.compareTo(ThumbnailSize.SMALL_SCREEN_INNER) >= 0) {
                                            continue;
                                        }
                                        // Both thumbnail keys are requested at the same nominal
                                        // size with the same third argument, 1. The size they
                                        // resolve to can still differ, so it is compared next.
                                        MediaInfoWithSize obtainThumbnailRequest = thumbnailManagerImpl.getThumbnailKey(mediaInfo2, next2, 1);
                                        MediaInfoWithSize obtainThumbnailRequest2 = thumbnailManagerImpl.getThumbnailKey(mediaInfo3, next2, 1);
                                        ThumbnailSize component32 = obtainThumbnailRequest2.size;
                                        ThumbnailSize component3 = obtainThumbnailRequest.size;
                                        // A thumbnail can only be copied between entries of the
                                        // same resolved size. When the sizes differ, an error is
                                        // logged and that size is skipped.
                                        if (component3 != component32) {
                                            String LOG_TAG3 = LogConfig.TAG;
                                            int i6 = Log.println(6, TaskUtils.galleryTag("ThumbnailCache"), "cloneThumbnail, cannot clone thumbnail with different sizes");
                                        } else {
                                            // The disk cache is picked from the decoders array by
                                            // the ordinal of the resolved size, so the array must
                                            // have one slot for each ThumbnailSize entry.
                                            ThumbnailDiskCache thumbnailDiskCache = thumbnailLoader.decoders[component3.ordinal()];
                                            thumbnailDiskCache.getClass();
                                            // Nothing is copied when the cache has no byte budget
                                            // (maxBytes of 0 or less) or when source and
                                            // destination requests are equal.
                                            if (thumbnailDiskCache.maxBytes > 0L && !obtainThumbnailRequest.equals(obtainThumbnailRequest2)) {
                                                OwnerTrackingLock ownerTrackingLock = Task.sharedLock;
                                                ExecutorService executorService = thumbnailDiskCache.executor;
                                                Preconditions.checkValue(executorService, "executor");
                                                // The copy runs as a MediaTask on the disk cache's
                                                // own executor, at the highest priority and with no
                                                // cancellation token.
                                                TaskUtils.submit(Unit.class, executorService, TaskPriority.HIGHEST, CancellationToken.NONE,
                                                        new MediaTask(thumbnailDiskCache, obtainThumbnailRequest, obtainThumbnailRequest2, 10));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return obj;
                }
                case 5: {
                    ToolbarContainer unused17 = (ToolbarContainer) arg1;
                    SheetState unused18 = (SheetState) arg2;
                    EntryMediaGridFragment.Companion config = EntryMediaGridFragment.Companion;
                    Preconditions.checkParameter(unused17, "<unused var>");
                    Preconditions.checkParameter(unused18, "<unused var>");
                    // The header-visible property follows whether the toolbar is expanded, read
                    // from payload at event time rather than from the sheet state argument.
                    Boolean valueOf2 = Boolean.valueOf(((ToolbarContainer) this.payload).isExpanded());
                    PropertyKey propertyKey2 = Fragment.headerVisibleProperty;
                    final EntryMediaGridFragment entryMediaGridFragment = (EntryMediaGridFragment) this.target;
                    entryMediaGridFragment.putPropertyValue(propertyKey2, valueOf2);
                    // The bottom offset is recomputed after the header property changes, with
                    // false passed through as given.
                    entryMediaGridFragment.updateBottomOffset(false);
                    return obj;
                }
                case 6: {
                    ToolbarContainer unused19 = (ToolbarContainer) arg1;
                    SheetState sheetState = (SheetState) arg2;
                    PropertyKey gridProperty = FaceGroupMediaSetGridFragment.gridProperty;
                    Preconditions.checkParameter(unused19, "<unused var>");
                    Preconditions.checkParameter(sheetState, "state");
                    // Snap eligibility is only re-evaluated when the sheet starts expanding; every
                    // other state leaves isSnapEnabled as it was.
                    if (sheetState == SheetState.EXPANDING) {
                        FaceGroupMediaSetGridFragment faceGroupMediaSetGridFragment = (FaceGroupMediaSetGridFragment) this.target;
                        View listView = faceGroupMediaSetGridFragment.recyclerView;
                        boolean z;
                        if (listView != null) {
                            // Any running scroll animation is cancelled before positions are
                            // measured, so the measurement is not taken from a moving list.
                            faceGroupMediaSetGridFragment.scrollAnimationTask.cancel();
                            // offset is the list's top padding minus the collapsing header height.
                            // For example, padding 300 and header 100 give offset 200.
                            float offset = listView.getPaddingTop() - ((Number) faceGroupMediaSetGridFragment.getPropertyValue(FaceGroupMediaSetGridFragment.collapsingHeaderHeight)).floatValue();
                            View toolbar = (ToolbarContainer) this.payload;
                            // Snap only when the list top lines up with the toolbar bottom within 10px.
                            z = Math.abs(offset - toolbar.getBottom() - toolbar.getTranslationY()) <= 10.0f;
                        } else {
                            // Without a list view there is nothing to line up, so snapping is
                            // turned off.
                            z = false;
                        }
                        faceGroupMediaSetGridFragment.isSnapEnabled = z;
                    }
                    return obj;
                }
                case 7: {
                    ChangeAwareList unused20 = (ChangeAwareList) arg1;
                    ListChange listChange = (ListChange) arg2;
                    PropertyKey gridProperty = FaceGroupMediaSetGridFragment.gridProperty;
                    Preconditions.checkParameter(unused20, "<unused var>");
                    Preconditions.checkParameter(listChange, "e");
                    FaceGroupMediaSetGridFragment faceGroupMediaSetGridFragment2 = (FaceGroupMediaSetGridFragment) this.target;
                    // While a restored selection is in place, changes are left alone until the
                    // payload list becomes empty. The flag is then cleared, and later insertions
                    // at the top are handled again.
                    if (faceGroupMediaSetGridFragment2.isSelectionRestored) {
                        if (((ChangeAwareList) this.payload).isEmpty()) {
                            faceGroupMediaSetGridFragment2.isSelectionRestored = false;
                        }
                    } else if (!((ChangeAwareList) this.payload).isEmpty() && listChange.type == ItemChange.ADDED && listChange.newIndex == 0) {
                        // The work is posted to the main handler instead of run inline, so it runs
                        // after the current list-change dispatch returns.
                        faceGroupMediaSetGridFragment2.mainHandler.post(new IndexedRunnable(25, faceGroupMediaSetGridFragment2, (ChangeAwareList) this.payload));
                    }
                    return obj;
                }
                case 8: {
                    ViewMode2 viewMode2 = (ViewMode2) arg1;
                    RecyclerView recyclerView2 = (RecyclerView) arg2;
                    AppPrefs appPrefs2 = MediaGridFragment.mediaListKey;
                    Preconditions.checkParameter(viewMode2, "viewMode");
                    Preconditions.checkParameter(recyclerView2, "mediaListView");
                    MediaGridFragment mediaGridFragment = (MediaGridFragment) this.target;
                    // A negative first index means no visible position is available, and nothing
                    // is stored then.
                    int i7 = mediaGridFragment.getSelectionRange(viewMode2, recyclerView2).getFirst();
                    if (i7 >= 0) {
                        String lowerCase = viewMode2.toString().toLowerCase(Locale.ROOT);
                        Preconditions.checkValue(lowerCase, "toLowerCase(...)");
                        ((Bundle) this.payload).putInt("first_visible_position_".concat(lowerCase), i7);
                    }
                    return obj;
                }
                case 9: {
                    Drawable drawable = (Drawable) arg1;
                    boolean booleanValue = ((Boolean) arg2).booleanValue();
                    AppPrefs appPrefs3 = MediaGridFragment.mediaListKey;
                    Preconditions.checkParameter(drawable, "drawable");
                    final MediaGridFragment mediaGridFragment2 = (MediaGridFragment) this.target;
                    // arg2 set to true means the transition was cancelled, in which case the
                    // branch only logs. false means the filmstrip layout is ready to continue.
                    if (!booleanValue) {
                        // The opening flag is cleared first, so the grid no longer counts as
                        // opening the filmstrip whichever path follows.
                        mediaGridFragment2.putPropertyValue(MediaGridFragment.IS_OPENING_FILMSTRIP, Boolean.FALSE);
                        String LOG_TAG4 = LogConfig.TAG;
                        StringFormatter.log(mediaGridFragment2, 5, "onFilmstripLayoutReady, media transition completed");
                        FilmstripFragment filmstripFragment = mediaGridFragment2.filmstripFragment;
                        if (filmstripFragment != null) {
                            // The drawable from the grid becomes the filmstrip's initial content
                            // before prepareTransition and startTransition, so both calls see it.
                            filmstripFragment.setProperty(FilmstripFragment.initialMediaContent, drawable);
                            filmstripFragment.prepareTransition();
                            filmstripFragment.startTransition();
                            ScheduledRunnable scheduledRunnable = mediaGridFragment2.dividerAnimator;
                            if (scheduledRunnable != null) {
                                // The divider animation is posted with a 1 ms delay only if it is
                                // not already pending, and the transition cancel is scheduled with
                                // the same delay.
                                scheduledRunnable.postIfAbsent(1L);
                            }
                            mediaGridFragment2.scheduleTransitionCancel(1L);
                        } else {
                            StringFormatter.log(mediaGridFragment2, 6, "onFilmstripLayoutReady, filmstrip was not attached");
                            MediaViewModel mediaViewModel = (MediaGridViewModel) mediaGridFragment2.viewModel;
                            // Without an attached filmstrip, the media for the payload key is
                            // looked up in the view model so its grid cell can be found. A missing
                            // view model or media leaves bindingHolder null.
                            final MediaInfo2 findMedia = mediaViewModel != null ? mediaViewModel.findMedia((MediaKey) this.payload) : null;
                            BindingHolder bindingHolder = findMedia != null ? mediaGridFragment2.findViewHolder((ViewMode2) mediaGridFragment2.getPropertyValue(MediaGridFragment.viewModeKey), new KeyEqualityPredicate(findMedia, 2), BindingHolder.class) : null;
                            if (bindingHolder != null) {
                                View view = bindingHolder.itemView;
                                if (view != null) {
                                    // Sets the found cell back to full opacity before the
                                    // transition cancel is scheduled immediately with delay 0.
                                    view.setAlpha(1.0f);
                                }
                            }
                            mediaGridFragment2.scheduleTransitionCancel(0L);
                        }
                    } else {
                        String LOG_TAG6 = LogConfig.TAG;
                        StringFormatter.log(mediaGridFragment2, 5, "onFilmstripLayoutReady, media transition has been cancelled");
                    }
                    return obj;
                }
                case 10: {
                    TouchableViewHolder touchableViewHolder = (TouchableViewHolder) arg1;
                    MotionEvent event = (MotionEvent) arg2;
                    AppPrefs appPrefs4 = MediaGridFragment.mediaListKey;
                    Preconditions.checkParameter(touchableViewHolder, "holder");
                    Preconditions.checkParameter(event, "<unused var>");
                    // The holder is cast to MediaGridViewHolder to read its bound element. A
                    // holder with no element cannot be long-clicked, so false is returned.
                    MediaInfo2 element = (MediaInfo2) ((MediaGridViewHolder) touchableViewHolder).element;
                    if (element != null) {
                        // The long-click result is returned as a Boolean, so the caller can tell
                        // whether the event was consumed. The payload supplies the view mode.
                        return Boolean.valueOf(((MediaGridFragment) this.target).onMediaLongClick((ViewMode2) this.payload, touchableViewHolder, element));
                    }
                    return Boolean.FALSE;
                }
                case 11: {
                    ToolbarContainer unused21 = (ToolbarContainer) arg1;
                    SheetState sheetState2 = (SheetState) arg2;
                    PropertyKey searchProperty = MediaSearchFragment.searchProperty;
                    Preconditions.checkParameter(unused21, "<unused var>");
                    Preconditions.checkParameter(sheetState2, "state");
                    // Branches on the ordinal: 0 and 3 clear both flags, 1 marks closing while
                    // collapsing and otherwise sets focus, 2 only marks closing while collapsing,
                    // and any other ordinal clears focus alone.
                    int i11 = sheetState2.ordinal();
                    final MediaSearchFragment mediaSearchFragment = (MediaSearchFragment) this.target;
                    if (i11 == 0) {
                        mediaSearchFragment.isSearchClosing = false;
                        mediaSearchFragment.isSearchFocused = false;
                    } else if (i11 == 1) {
                        if (mediaSearchFragment.isCollapsing()) {
                            mediaSearchFragment.isSearchClosing = true;
                        } else {
                            // Focus is set only when the list is at its top and not scrolling.
                            // Mid-list or during a fling it stays false.
                            mediaSearchFragment.isSearchFocused = mediaSearchFragment.isAtTop() && !mediaSearchFragment.isScrolling();
                        }
                    } else if (i11 == 2) {
                        if (mediaSearchFragment.isCollapsing()) {
                            mediaSearchFragment.isSearchClosing = true;
                        }
                    } else if (i11 != 3) {
                        mediaSearchFragment.isSearchFocused = false;
                    } else {
                        mediaSearchFragment.isSearchClosing = false;
                        mediaSearchFragment.isSearchFocused = false;
                    }
                    // Whatever the state, the header-visible property follows the toolbar's
                    // expanded state.
                    Boolean valueOf3 = Boolean.valueOf(((ToolbarContainer) this.payload).isExpanded());
                    PropertyKey propertyKey3 = Fragment.headerVisibleProperty;
                    mediaSearchFragment.putPropertyValue(propertyKey3, valueOf3);
                    return obj;
                }
                case 12: {
                    ChangeAwareList unused22 = (ChangeAwareList) arg1;
                    ListChange unused23 = (ListChange) arg2;
                    PropertyKey searchProperty = MediaSearchFragment.searchProperty;
                    Preconditions.checkParameter(unused22, "<unused var>");
                    Preconditions.checkParameter(unused23, "<unused var>");
                    // Visibility is chosen from the view model's keyword items, not from the list
                    // passed in as arg1.
                    boolean isEmpty = ((MediaSearchViewModel) this.target).keywords.items.isEmpty();
                    final MediaSearchFragment mediaSearchFragment2 = (MediaSearchFragment) this.payload;
                    if (isEmpty) {
                        View recyclerView3 = mediaSearchFragment2.keywordsRecyclerView;
                        if (recyclerView3 != null) {
                            // 8 is View.GONE: with no keywords the keyword row takes no space, and
                            // the toolbar is asked to show.
                            recyclerView3.setVisibility(8);
                        }
                        mediaSearchFragment2.updateToolbarVisibility(true);
                    } else {
                        View recyclerView4 = mediaSearchFragment2.keywordsRecyclerView;
                        if (recyclerView4 != null) {
                            // 0 is View.VISIBLE. The result list width update is posted so that it
                            // runs after the row is shown.
                            recyclerView4.setVisibility(0);
                        }
                        mediaSearchFragment2.mainHandler.post(mediaSearchFragment2::updateResultListWidth);
                    }
                    // The keywords timer is posted only if not already pending, while the search
                    // bar, suggestion and hint timers are triggered right away, so every keyword
                    // change refreshes all four.
                    mediaSearchFragment2.keywordsTimer.postIfAbsent(-1L);
                    ScheduledRunnable.postNow(mediaSearchFragment2.searchBarTimer);
                    ScheduledRunnable.tryPostNow(mediaSearchFragment2.suggestionTimer);
                    ScheduledRunnable.tryPostNow(mediaSearchFragment2.getHintTimer());
                    return obj;
                }
                case 13: {
                    ToolbarContainer unused24 = (ToolbarContainer) arg1;
                    SheetState sheetState3 = (SheetState) arg2;
                    MediaSetMediaGridFragment.Companion gridProperty = MediaSetMediaGridFragment.Companion;
                    Preconditions.checkParameter(unused24, "<unused var>");
                    Preconditions.checkParameter(sheetState3, "state");
                    // Same ordinal handling as the search branch, but it drives the header closing
                    // and focus flags of the media set grid.
                    int i13 = sheetState3.ordinal();
                    final MediaSetMediaGridFragment mediaSetMediaGridFragment = (MediaSetMediaGridFragment) this.target;
                    if (i13 == 0) {
                        mediaSetMediaGridFragment.isHeaderClosing = false;
                        mediaSetMediaGridFragment.isHeaderFocused = false;
                    } else if (i13 == 1) {
                        if (mediaSetMediaGridFragment.isCollapsing()) {
                            mediaSetMediaGridFragment.isHeaderClosing = true;
                        } else {
                            mediaSetMediaGridFragment.isHeaderFocused = mediaSetMediaGridFragment.isAtTop() && !mediaSetMediaGridFragment.isScrolling();
                        }
                    } else if (i13 == 2) {
                        if (mediaSetMediaGridFragment.isCollapsing()) {
                            mediaSetMediaGridFragment.isHeaderClosing = true;
                        }
                    } else if (i13 != 3) {
                        mediaSetMediaGridFragment.isHeaderFocused = false;
                    } else {
                        mediaSetMediaGridFragment.isHeaderClosing = false;
                        mediaSetMediaGridFragment.isHeaderFocused = false;
                    }
                    Boolean valueOf4 = Boolean.valueOf(((ToolbarContainer) this.payload).isExpanded());
                    PropertyKey propertyKey4 = Fragment.headerVisibleProperty;
                    mediaSetMediaGridFragment.putPropertyValue(propertyKey4, valueOf4);
                    // The footer offset is recomputed after the header property is updated, so it
                    // uses the new expanded state.
                    mediaSetMediaGridFragment.updateFooterOffset(false);
                    return obj;
                }
                case 14: {
                    ChangeAwareList unused25 = (ChangeAwareList) arg1;
                    ListChange unused26 = (ListChange) arg2;
                    PropertyKey selectionProperty = MediaSetSelectionFragment.selectionProperty;
                    Preconditions.checkParameter(unused25, "<unused var>");
                    Preconditions.checkParameter(unused26, "<unused var>");
                    MediaSetSelectionFragment mediaSetSelectionFragment = (MediaSetSelectionFragment) this.target;
                    // A restored selection blocks auto-scrolling until the payload list becomes
                    // empty. The flag is then cleared.
                    if (mediaSetSelectionFragment.isSelectionRestored) {
                        if (((ChangeAwareList) this.payload).isEmpty()) {
                            mediaSetSelectionFragment.isSelectionRestored = false;
                        }
                    } else if (!((ChangeAwareList) this.payload).isEmpty()) {
                        // Unlike the face and scene grids, any change to a non-empty list scrolls
                        // to the top, whatever the change type or index.
                        RecyclerView recyclerView = mediaSetSelectionFragment.mediaSetListView;
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                    return obj;
                }
                case 15: {
                    ChangeAwareList unused27 = (ChangeAwareList) arg1;
                    ListChange listChange2 = (ListChange) arg2;
                    SceneGroupMediaSetGridFragment.Companion gridProperty = SceneGroupMediaSetGridFragment.Companion;
                    Preconditions.checkParameter(unused27, "<unused var>");
                    Preconditions.checkParameter(listChange2, "e");
                    SceneGroupMediaSetGridFragment sceneGroupMediaSetGridFragment = (SceneGroupMediaSetGridFragment) this.target;
                    // Once the user has scrolled, new items no longer trigger the top insertion
                    // task, until the payload list empties and the flag resets.
                    if (sceneGroupMediaSetGridFragment.isUserScrolled) {
                        if (((ChangeAwareList) this.payload).isEmpty()) {
                            sceneGroupMediaSetGridFragment.isUserScrolled = false;
                        }
                    } else if (!((ChangeAwareList) this.payload).isEmpty() && listChange2.type == ItemChange.ADDED && listChange2.newIndex == 0) {
                        sceneGroupMediaSetGridFragment.mainHandler.post(new DelayedRemoveTask(1, sceneGroupMediaSetGridFragment, (ChangeAwareList) this.payload));
                    }
                    return obj;
                }
                case 16: {
                    ToolbarContainer unused28 = (ToolbarContainer) arg1;
                    SheetState sheetState4 = (SheetState) arg2;
                    SceneGroupMediaSetGridFragment.Companion gridProperty = SceneGroupMediaSetGridFragment.Companion;
                    Preconditions.checkParameter(unused28, "<unused var>");
                    Preconditions.checkParameter(sheetState4, "state");
                    // Same snap test as the face group grid: within 10 px of the toolbar bottom
                    // plus its translation enables snapping, and a missing list view disables it.
                    if (sheetState4 == SheetState.EXPANDING) {
                        SceneGroupMediaSetGridFragment sceneGroupMediaSetGridFragment2 = (SceneGroupMediaSetGridFragment) this.target;
                        View listView5 = sceneGroupMediaSetGridFragment2.mediaSetListView;
                        boolean z2 = false;
                        if (listView5 != null) {
                            sceneGroupMediaSetGridFragment2.scrollAnimationTask.cancel();
                            float offset = listView5.getPaddingTop() - ((Number) sceneGroupMediaSetGridFragment2.getPropertyValue(SceneGroupMediaSetGridFragment.collapsingHeaderHeight)).floatValue();
                            View toolbar = (ToolbarContainer) this.payload;
                            // Example: offset 200, toolbar bottom 195 and translation 0 give a gap
                            // of 5, which is at most 10, so snapping is enabled.
                            z2 = Math.abs(offset - toolbar.getBottom() - toolbar.getTranslationY()) <= 10.0f;
                        }
                        sceneGroupMediaSetGridFragment2.isSnapEnabled = z2;
                    }
                    return obj;
                }
                default: {
                    ChangeAwareList unused31 = (ChangeAwareList) arg1;
                    ListChange listChange3 = (ListChange) arg2;
                    int config = FooterBar.DEFAULT_INDEX;
                    Preconditions.checkParameter(unused31, "<unused var>");
                    Preconditions.checkParameter(listChange3, "e");
                    FooterBar footerBar = (FooterBar) this.target;
                    footerBar.getClass();
                    // Only additions are supported; any other change type throws
                    // UnexpectedFragmentException.
                    switch (listChange3.type) {
                        case ADDED:
                            int newIndex = listChange3.newIndex;
                            // count is the exclusive end index. For example, newIndex 2 with 3
                            // items processes menu items 2, 3 and 4.
                            int count = listChange3.count + newIndex;
                            for (int i14 = newIndex; i14 < count; i14++) {
                                final SimpleMenuItem simpleMenuItem = (SimpleMenuItem) ((SimpleMenu) this.payload).itemList.items.get(i14);
                                // If visibleItems.add reports no change, that item is skipped, so
                                // an item already shown does not get a second view or menu entry.
                                if (footerBar.visibleItems.add(simpleMenuItem)) {
                                    FooterBarUpdater footerBarUpdater = footerBar.primaryItemCache;
                                    if (footerBarUpdater == null) {
                                        // Each of the five updaters is created once on first need
                                        // and then shared by every item, with the indexes 0 to 4
                                        // telling them apart.
                                        footerBarUpdater = new FooterBarUpdater(footerBar, 0);
                                        footerBar.primaryItemCache = footerBarUpdater;
                                    }
                                    simpleMenuItem.onIconChanged = footerBarUpdater;
                                    FooterBarUpdater footerBarUpdater2 = footerBar.secondaryItemCache;
                                    if (footerBarUpdater2 == null) {
                                        footerBarUpdater2 = new FooterBarUpdater(footerBar, 1);
                                        footerBar.secondaryItemCache = footerBarUpdater2;
                                    }
                                    simpleMenuItem.onEnabledChanged = footerBarUpdater2;
                                    FooterBarUpdater footerBarUpdater3 = footerBar.tertiaryItemCache;
                                    if (footerBarUpdater3 == null) {
                                        footerBarUpdater3 = new FooterBarUpdater(footerBar, 2);
                                        footerBar.tertiaryItemCache = footerBarUpdater3;
                                    }
                                    simpleMenuItem.onShowAsActionChanged = footerBarUpdater3;
                                    FooterBarUpdater footerBarUpdater4 = footerBar.quaternaryItemCache;
                                    if (footerBarUpdater4 == null) {
                                        footerBarUpdater4 = new FooterBarUpdater(footerBar, 3);
                                        footerBar.quaternaryItemCache = footerBarUpdater4;
                                    }
                                    simpleMenuItem.onTitleChanged = footerBarUpdater4;
                                    FooterBarUpdater footerBarUpdater5 = footerBar.quinaryItemCache;
                                    if (footerBarUpdater5 == null) {
                                        footerBarUpdater5 = new FooterBarUpdater(footerBar, 4);
                                        footerBar.quinaryItemCache = footerBarUpdater5;
                                    }
                                    simpleMenuItem.onVisibleChanged = footerBarUpdater5;
                                    // A view is taken from pendingItems for reuse when one is
                                    // available; otherwise a new TransparentView is created from
                                    // the bar's context.
                                    TransparentView itemView = (TransparentView) CollectionsKt.removeLastOrNull(footerBar.pendingItems);
                                    if (itemView == null) {
                                        Context context = footerBar.getContext();
                                        Preconditions.checkValue(context, "getContext(...)");
                                        itemView = new TransparentView(context);
                                    }
                                    itemView.setContentDescription(simpleMenuItem.title);
                                    Drawable drawable2 = simpleMenuItem.icon;
                                    // The icon is mutated before use so that this view can change
                                    // its drawable state without sharing it with the overflow menu
                                    // copy.
                                    itemView.setImageDrawable(drawable2 != null ? drawable2.mutate() : null);
                                    itemView.setOnClickListener(new ClickListener(1, footerBar, simpleMenuItem));
                                    footerBar.itemViews.add(itemView);
                                    // The item is mapped to its view, so later updates for this
                                    // item can find the button.
                                    footerBar.itemsByKey.put(simpleMenuItem, itemView);
                                    footerBar.addView(itemView);
                                    // The overflow button is created only once, on the first added
                                    // item, and reuses a pending view when one is left.
                                    if (footerBar.overflowView == null) {
                                        TransparentView itemView2 = (TransparentView) CollectionsKt.removeLastOrNull(footerBar.pendingItems);
                                        if (itemView2 == null) {
                                            Context context2 = footerBar.getContext();
                                            Preconditions.checkValue(context2, "getContext(...)");
                                            itemView2 = new TransparentView(context2);
                                        }
                                        footerBar.overflowView = itemView2;
                                        itemView2.setContentDescription(footerBar.getResources().getString(2131886419));
                                        itemView2.setImageDrawable(AppCompatResources.getDrawable(footerBar.getContext(), 2131231023));
                                        itemView2.setOnClickListener(new ClickDispatcher(4, footerBar));
                                        TransparentView transparentView = footerBar.overflowView;
                                        Preconditions.checkNotNull(transparentView);
                                        footerBar.addView(transparentView);
                                    }
                                    FaceGroupInfo faceGroupInfo = footerBar.overflowMenuHelper;
                                    // The overflow menu helper is built lazily and anchored to the
                                    // overflow view, so it must come after the overflow view is
                                    // set.
                                    if (faceGroupInfo == null) {
                                        Context context3 = footerBar.getContext();
                                        TransparentView transparentView2 = footerBar.overflowView;
                                        Preconditions.checkNotNull(transparentView2);
                                        faceGroupInfo = new FaceGroupInfo(context3, transparentView2);
                                        faceGroupInfo.callback = new OverflowMenuCallback(13, footerBar);
                                        footerBar.overflowMenuHelper = faceGroupInfo;
                                    }
                                    OverflowMenu overflowMenu = (OverflowMenu) faceGroupInfo.menu;
                                    // Every added item also gets an overflow menu entry with its
                                    // own id, title, mutated icon and enabled state, so it can be
                                    // reached there as well as from the bar.
                                    OverflowMenuItem itemView3 = overflowMenu.addItem(0, simpleMenuItem.itemId, 0, simpleMenuItem.title);
                                    Drawable drawable3 = simpleMenuItem.icon;
                                    itemView3.setIcon(drawable3 != null ? drawable3.mutate() : null);
                                    itemView3.setEnabled(simpleMenuItem.enabled);
                                    itemView3.clickListener = new FooterMenuClickListener(footerBar, simpleMenuItem);
                                    itemView3.setContentDescriptionText(simpleMenuItem.title);
                                    footerBar.itemSizes.put(simpleMenuItem, itemView3);
                                    // The layout pass is posted only if not already pending, so a
                                    // burst of additions leads to one relayout.
                                    footerBar.layoutScheduler.postIfAbsent(-1L);
                                }
                            }
                            return obj;
                        default:
                            // Reached for any change type other than ADDED, so removals or moves
                            // in the menu list end the call with an exception.
                            throw new UnexpectedFragmentException();
                    }
                }
            }
    }
}
