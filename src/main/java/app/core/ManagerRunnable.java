/*
 * Each case reads first, second and third as the objects its branch needs and finishes a piece of
 * work that was started elsewhere and handed over by posting this runnable. Case 0 completes a
 * lazily created component and wakes every thread waiting on the shared lock object. Cases 3 and 4
 * succeed the one waiting task context whose task matches, in the media manager's pending-attach
 * or pending-request map. Cases 5 to 7 hand media ids or faces to a media source or face manager.
 * Cases 8 and 9 react in the UI by opening a waiting media set or restarting a search.
 */
package app.core;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import app.protobuf.Preconditions;
import app.collection.CloseableCollection;
import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;
import app.entry.callbacks.CallbackDispatcher;
import kotlin.jvm.functions.Function1;
import app.media2.FaceEvents;
import app.media2.FaceGroupHolder;
import app.media2.FaceInfo2;
import app.media2.FaceManager;
import app.media2.ErrorWithCode;
import app.media2.MediaKey;
import app.media2.MediaSet;
import app.media2.MediaSetKey;
import app.media2.BackgroundTask;
import androidx.collection.MutableLongSet;
import app.protobuf.ObjectPools;
import app.protobuf.TaskExtensionsKt;
import app.search.ProviderObserver;
import app.task.CancellableTask;
import app.task.Task;
import app.task.TaskContext;
import app.util.StringFormatter;

import com.taltato.gallery.GalleryApplication;
import com.taltato.gallery.activity.EntryActivity;
import com.taltato.gallery.fragment.ExploreFragment;
import com.taltato.gallery.lifecycle.MediaGridViewModel;
import com.taltato.gallery.lifecycle.MediaSearchViewModel;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.BeldatecFaceManager;
import com.taltato.gallery.provider.MediaSearchProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs one of several unrelated jobs chosen by caseId; first, second and third are cast to types
 * that depend on that case, so a caller must pass them in the order the matching case expects.
 * These are the program's own cases (0 and 3 to 9) of TaskRunner, which also holds copies of
 * library code (emoji2's font loading, fragment transitions, Media3's analytics) and stays out of
 * the build.
 */
public final class ManagerRunnable implements Runnable {
    /**
     * Any value outside 0 and 3 to 9 reaches the default branch and throws, so a wrong case shows
     * up only when run() executes, not when the runnable is built.
     */
    public final int caseId;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The argument order here differs from the field order: the three payload objects come first
     * and caseId comes last.
     */
    public ManagerRunnable(Object first, Object second, Object third, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                LazyComponent lazyComponent = (LazyComponent) this.first;
                GalleryApplication app = (GalleryApplication) this.second;
                Object lock = this.third;
                // The component is looked up by the lazy holder's type, and the initializer, if
                // any, runs on it before it is published.
                BaseComponent componentLocal = (BaseComponent) app.getComponent(lazyComponent.type);
                Function1 init = lazyComponent.initializer;
                if (init != null) init.invoke(componentLocal);
                // Nulling the initializer releases it and makes sure it is not run a second time.
                // The instance is assigned before the lock is notified, so a thread that wakes on
                // lock finds it already set.
                lazyComponent.initializer = null;
                lazyComponent.instance = componentLocal;
                // notifyAll may only be called while holding the object's monitor; without the
                // synchronized block it would throw IllegalMonitorStateException.
                synchronized (lock) {
                    lock.notifyAll();
                }
                return;
            case 3:
                MediaManagerImpl mediaManager = (MediaManagerImpl) this.first;
                MediaSetKey mediaSetKey = (MediaSetKey) this.second;
                Task task = (Task) this.third;

                // A null list means no context is waiting for this media set, and nothing happens.
                List<TaskContext> attachContexts = mediaManager.pendingAttachCallbacks.get(mediaSetKey);
                if (attachContexts != null) {
                    Iterator<TaskContext> iterator = attachContexts.iterator();
                    Preconditions.checkNotNullExpressionValue(iterator, "iterator(...)");
                    while (iterator.hasNext()) {
                        TaskContext taskContext = (TaskContext) iterator.next();
                        // Tasks are compared by identity, and only the first matching context is
                        // succeeded; other contexts for the same key keep waiting. Returning right
                        // after the remove avoids stepping the iterator over a list that was just
                        // modified.
                        if (taskContext.task == task) {
                            taskContext.succeed();
                            if (attachContexts.remove(taskContext)) {
                                // An emptied list is dropped with its key, so the map never keeps
                                // empty entries. For example, if the last waiting context is
                                // removed, the key goes too.
                                if (attachContexts.isEmpty()) {
                                    mediaManager.pendingAttachCallbacks.remove(mediaSetKey);
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            case 4:
                MediaManagerImpl mediaManager2 = (MediaManagerImpl) this.first;
                MediaKey mediaKey = (MediaKey) this.second;
                Task task2 = (Task) this.third;

                // Case 4 repeats case 3, but for single media requests keyed by MediaKey in
                // pendingMediaRequests.
                List<TaskContext> requestContexts = mediaManager2.pendingMediaRequests.get(mediaKey);
                if (requestContexts != null) {
                    Iterator<TaskContext> iterator2 = requestContexts.iterator();
                    Preconditions.checkNotNullExpressionValue(iterator2, "iterator(...)");
                    while (iterator2.hasNext()) {
                        TaskContext taskContext2 = (TaskContext) iterator2.next();
                        if (taskContext2.task == task2) {
                            taskContext2.succeed();
                            if (requestContexts.remove(taskContext2)) {
                                if (requestContexts.isEmpty()) {
                                    mediaManager2.pendingMediaRequests.remove(mediaKey);
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
                TaskContext taskContext3 = (TaskContext) this.first;
                MediaStoreMediaSource mediaStoreMediaSource = (MediaStoreMediaSource) this.second;
                MutableLongSet mediaIdBuffer = (MutableLongSet) this.third;

                Uri uri = MediaStoreMediaSource.PROXY_URI;
                try {
                    // Removal is skipped once cancel is requested. The finally block returns the
                    // buffer to the pool on every path, even when onMediaInfoRemoved throws, so
                    // the buffer must not be used after this runnable runs.
                    if (!TaskExtensionsKt.isCancelRequested(taskContext3)) {
                        mediaStoreMediaSource.onMediaInfoRemoved(mediaIdBuffer);
                    }
                } finally {
                    ObjectPools.recycleIdBuffer(mediaIdBuffer);
                }
                return;
            case 6:
                BeldatecFaceManager beldatecFaceManager = (BeldatecFaceManager) this.first;
                PlainList mediaIds = (PlainList) this.second;
                TaskContext taskContext4 = (TaskContext) this.third;

                String existLogTag3 = LogConfig.TAG;
                // Groups are cleared, and their names and events handled, only when at least one
                // group exists.
                if (beldatecFaceManager.faceGroups.size() != 0) {
                    Object logObject3 = TaskUtils.galleryTag(beldatecFaceManager.getComponentName());
                    String content = StringFormatter.wrapCount(
                            "resetFaceGroupsAsync, clear ",
                            " face group(s)",
                            beldatecFaceManager.faceGroups.size());
                    String logString = (content == null ? "null" : content).toString();
                    Log.println(Log.WARN, (String) logObject3, logString);
                    SparseArray<FaceGroupHolder> sparseArray = beldatecFaceManager.faceGroups;
                    // The holders are copied out before clear(), because they are still needed
                    // afterwards, both for their preference keys and for the removal events.
                    FaceGroupHolder[] remainingFaceGroups = new FaceGroupHolder[sparseArray.size()];
                    for (int i = 0; i < sparseArray.size(); i++) {
                        remainingFaceGroups[i] = sparseArray.valueAt(i);
                    }
                    sparseArray.clear();
                    SharedPreferences faceGroupPreferences = beldatecFaceManager.preferences;
                    if (faceGroupPreferences != null) {
                        SharedPreferences.Editor editor = faceGroupPreferences.edit();
                        if (editor != null) {
                            // Each group's stored name sits under "face_group_name_" plus its id.
                            // apply() writes the edits in the background without blocking this
                            // thread.
                            for (FaceGroupHolder faceGroupHolder : remainingFaceGroups) {
                                String faceGroupNameKey = "face_group_name_" + faceGroupHolder.groupId;
                                editor.remove(faceGroupNameKey);
                            }
                            editor.apply();
                        }
                    }
                    // One FACE_GROUP_REMOVED event is posted per cleared group, after the map is
                    // empty and the names are gone.
                    for (FaceGroupHolder faceGroupHolder2 : remainingFaceGroups) {
                        String existLogTag4 = LogConfig.TAG;
                        Object logObject4 = beldatecFaceManager.getComponentName();
                        FaceManager.EVENTS.getClass();
                        ErrorWithCode param = new ErrorWithCode(faceGroupHolder2.groupId);
                        beldatecFaceManager.postEvent(FaceEvents.FACE_GROUP_REMOVED, param);
                    }
                }
                // The media ids are posted in batches of at most 64. Example with 150 ids: the
                // first pass copies ids 0 to 63 into a pooled list and removes them, leaving a
                // count of 86. The second pass does the same, leaving 22. The third pass finds
                // size 22 ≤ 64 and posts the remaining list itself, ending the loop. With an empty
                // list, nothing is posted.
                int unprocessedMediaIdCount = mediaIds.size();
                while (unprocessedMediaIdCount > 0) {
                    PlainList mediaIds3;
                    int processableMediaIdCount = 64;
                    int endIndex = processableMediaIdCount;
                    if (mediaIds.size() <= endIndex) {
                        mediaIds3 = mediaIds;
                        unprocessedMediaIdCount = 0;
                    } else {
                        unprocessedMediaIdCount -= endIndex;
                        mediaIds3 = ObjectPools.obtainListFrom(mediaIds.subList(0, endIndex));
                        mediaIds.removeRange(0, endIndex);
                    }
                    BackgroundTask task3 = new BackgroundTask(
                            beldatecFaceManager, 
                            mediaIds3, 
                            mediaIds, 
                            taskContext4, 
                            0 
                    );
                    // Batches run later on the handler's thread, in the order they were posted.
                    beldatecFaceManager.handler.post(task3);
                }
                return;
            case 7:
                TaskContext taskContext5 = (TaskContext) this.first;
                FaceInfo2 faceInfo = (FaceInfo2) this.second;
                BeldatecFaceManager manager = (BeldatecFaceManager) this.third;

                // A one-element pooled list wraps the face for the list-based update and is
                // recycled in finally. The context is resolved only if the update returned
                // normally; if it throws, the context stays unresolved.
                PlainList list = ObjectPools.obtainList();
                try {
                    list.add(faceInfo);
                    manager.onFacesAddedOrUpdated(list, false);
                } finally {
                    ObjectPools.recycleList(list);
                }
                taskContext5.resolve(faceInfo);
                return;
            case 8:
                ExploreFragment exploreFragment = (ExploreFragment) this.first;
                MediaSet mediaSetDetails = (MediaSet) this.second;

                // The grid opens only if the media set still pending equals the loaded set's key;
                // if it changed meanwhile, nothing happens. Clearing the pending set first keeps a
                // second delivery of the same set from opening it again.
                MediaSetKey mediaSetKeyBeforeOpenMediaDetail = exploreFragment.getPendingMediaSet();
                if (Preconditions.areEqual(mediaSetKeyBeforeOpenMediaDetail, mediaSetDetails.key)) {
                    exploreFragment.setPendingMediaSet(null);
                    // third is cast only inside this branch, because it is needed only when the
                    // keys match.
                    EntryActivity entryActivity = (EntryActivity) this.third;
                    MediaSetKey openedMediaSetKey = mediaSetDetails.key;
                    entryActivity.openMediaSetMediaGrid(false, openedMediaSetKey, true);
                    return;
                }
                return;
            case 9:
                MediaSearchProvider mediaSearchProvider = (MediaSearchProvider) this.first;

                ArrayList keywords = mediaSearchProvider.selectedKeywords;
                // With no keywords, the task fails with an exception, and the current search and
                // view model stay as they were.
                if (keywords.isEmpty()) {
                    String existLogTag = LogConfig.TAG;
                    Log.println(
                            Log.WARN,
                            TaskUtils.galleryTag("MediaSearchProvider"),
                            "startNewMediaSearch, keywords is empty"
                    );
                    RuntimeException exception = new RuntimeException("Query keywords is empty");
                    ((CancellableTask) this.second).trySetResult(false, null, exception);
                    return;
                }

                Bundle bundle = (Bundle) this.third;
                // The limit falls back to 8 when there is no bundle or the key is absent. For
                // example, a bundle holding max_count_limit 20 gives 20.
                mediaSearchProvider.maxSuggestions = bundle != null
                        ? bundle.getInt("max_count_limit", 8)
                        : 8;

                String existLogTag2 = LogConfig.TAG;
                Object logObject = TaskUtils.galleryTag("MediaSearchProvider");
                int maxSuggestions = mediaSearchProvider.maxSuggestions;
                String logMessage = "startNewMediaSearch, query keywords: " + keywords +
                        ", max result count: " + maxSuggestions;
                String logString = (logMessage == null ? "null" : logMessage).toString();
                Log.println(Log.DEBUG, (String) logObject, logString);

                MediaSearchViewModel searchViewModel = mediaSearchProvider.viewModel;
                // The view model is created on the first search and reused afterwards.
                if (searchViewModel == null) {
                    searchViewModel = new MediaSearchViewModel();
                    mediaSearchProvider.viewModel = searchViewModel;
                }
                // Clearing first makes the new keywords replace the previous query instead of
                // adding to it.
                searchViewModel.clearKeywords();
                Iterator keywordIterator = keywords.iterator();
                Preconditions.checkNotNullExpressionValue(keywordIterator, "iterator(...)");
                while (keywordIterator.hasNext()) {
                    Object element = keywordIterator.next();
                    Preconditions.checkNotNullExpressionValue(element, "next(...)");
                    String keyword = (String) element;
                    searchViewModel.addKeyword(keyword);
                }

                // Closing the previous search's subscriptions before adding new ones keeps only
                // one set of observers attached to the view model.
                CloseableCollection previousTask = mediaSearchProvider.searchTask;
                if (previousTask != null) previousTask.close();

                // Both subscriptions are tracked in the new collection, and storing it in
                // searchTask lets the next search close them.
                CloseableCollection searchTask = new CloseableCollection();
                CloseableCollection mediaListsCollection = searchTask;
                ProviderObserver providerObserver = new ProviderObserver(mediaSearchProvider, 0);
                mediaListsCollection.track(searchViewModel.subscribe(MediaGridViewModel.displayMediaListsInvalidatedEvent, providerObserver));

                CallbackDispatcher searchingListener = new CallbackDispatcher(14, mediaSearchProvider);
                mediaListsCollection.track(searchViewModel.getPropertyObserver(MediaSearchViewModel.searchingMedia, searchingListener));
                mediaSearchProvider.searchTask = mediaListsCollection;
                return;
            default:
                throw new IllegalStateException("No job of case " + this.caseId + ".");
        }
    }
}
