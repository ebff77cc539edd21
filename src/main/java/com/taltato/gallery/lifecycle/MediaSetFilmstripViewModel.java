/*
 * Drives a filmstrip over the media of one media set, chosen by writing mediaSetKeyProperty. A key
 * change clears the previous set, cancelling any pending info fetch, then starts an asynchronous
 * fetch of the new set's information, whose result goes to a TaskResultHandler. Sort changes
 * reopen the media list through openMediaInfoList, which feeds setSourceList. Changes of the
 * current media are passed to a ScheduledRunnable with a delay. The two Later methods turn the
 * current media into a deferred removal from a face group or exclusion from a scene group, each
 * guarded by a busy flag.
 */
package com.taltato.gallery.lifecycle;

import app.util.StringFormatter;

import app.util.MediaOperations;

import app.core.LazyComponent;

import app.entry.callbacks.DispatchRunnable;

import app.gallery.filter.TaskResultHandler;

import app.media2.AnalysisStateHolder;
import app.media2.FaceManager;
import app.media2.MediaSetKey;
import app.media2.SortKey;
import app.media2.ReadOnlyList;
import app.media2.SortOrder;

import android.util.Log;

import app.property.PropertyKey;

import com.taltato.gallery.media.MediaManagerImpl;

import app.task.CancellationSource;
import app.task.ScheduledRunnable;

import app.collection.TaskUtils;

import app.protobuf.Preconditions;

import app.core.EntryMediaSession;

import app.entry.callbacks.DeferredAction;

import app.media.MediaTask;
import app.media2.FaceGroupItem;
import app.media2.MediaInfo2;
import app.media2.SceneGroupKey;

import java.util.Collections;

public class MediaSetFilmstripViewModel extends CommonFilmstripViewModel {

    public static final PropertyKey canExcludeCurrentMediaFromSceneGroupProperty = new PropertyKey(
            MediaSetFilmstripViewModel.class,
            "CanExcludeCurrentMediaFromSceneGroup",
            false,
            48);
    public static final PropertyKey canRemoveCurrentMediaFromFaceGroupProperty = new PropertyKey(
            MediaSetFilmstripViewModel.class,
            "CanRemoveCurrentMediaFromFaceGroup",
            false,
            48);
    /**
     * Info of the open set; clearMediaSet resets it to null. The Later methods accept it only as a
     * FaceGroupItem or a SceneGroupKey.
     */
    public static final PropertyKey mediaSetInfoProperty = new PropertyKey(
            MediaSetFilmstripViewModel.class,
            "MediaSetInfo",
            null,
            48);
    public static final PropertyKey mediaSetKeyProperty = new PropertyKey(
            MediaSetFilmstripViewModel.class,
            "MediaSetKey",
            null,
            56);
    /**
     * By default media sort by taken time, descending. openMediaInfoList uses these two properties
     * for every set except recently deleted.
     */
    public static final PropertyKey mediaSortDirectionProperty = new PropertyKey(
            MediaSetFilmstripViewModel.class,
            "MediaSortDirection",
            SortOrder.DESCENDING,
            56);
    public static final PropertyKey mediaSortKeyProperty = new PropertyKey(
            MediaSetFilmstripViewModel.class,
            "MediaSortKey",
            SortKey.TAKEN_TIME,
            56);

    public final LazyComponent faceGroupLoader = new LazyComponent(FaceManager.class, false, null);
    /**
     * Cancellation token of the running set-info fetch. It is null when none runs, which is how
     * clearMediaSet knows whether there is anything to cancel.
     */
    public CancellationSource mediaSetInfoTask;
    /**
     * Created on the first current-media change and reused after that.
     */
    public ScheduledRunnable mediaInfoDebouncer;
    public CancellationSource faceGroupTask;
    public CancellationSource sceneGroupTask;
    public final LazyComponent sceneGroupLoader = new LazyComponent(AnalysisStateHolder.class, false, null);
    /** The explicit analysis of the current media now running; null when none runs. */
    public CancellationSource previousTask;
    /** A finished analysis token kept for reuse by the next explicit analysis. */
    public CancellationSource spareTask;

    @Override
    public void onPropertyChanged(PropertyKey property, Object oldValue, Object newValue) {
        Preconditions.checkNotNullParameter(property, "property");
        super.onPropertyChanged(property, oldValue, newValue);

        if (property.equals(FilmstripViewModel.currentMediaInfoProperty)) {
            // One runnable, made lazily, serves every current-media change; each change schedules
            // it with 500L.
            if (mediaInfoDebouncer == null) {
                mediaInfoDebouncer = new ScheduledRunnable(new DispatchRunnable(8, this));
            }

            ScheduledRunnable debouncer = mediaInfoDebouncer;
            Preconditions.checkNotNull(debouncer);
            debouncer.schedule(500L);
            return;
        }

        if (property.equals(mediaSetKeyProperty)) {
            if (newValue instanceof MediaSetKey) {
                MediaSetKey mediaSetKey = (MediaSetKey) newValue;
                // clearMediaSet nulls mediaSetInfoTask, so the check below always creates a fresh
                // CancellationSource rather than reusing the cancelled one.
                clearMediaSet();
                Log.d(TaskUtils.galleryTag(getLogTag()), StringFormatter.describe(mediaSetKey, "openMediaSet, start getting information of media set "));

                if (mediaSetInfoTask == null) {
                    mediaSetInfoTask = new CancellationSource();
                }

                CancellationSource task = mediaSetInfoTask;
                Preconditions.checkNotNull(task);
                MediaOperations.getMediaSetInfoAsync(getMediaManager(), mediaSetKey, task)
                        .addResultHandler(new TaskResultHandler(2, this, mediaSetKey));
                return;
            }
            // A null or non-key value only clears the current set.
            clearMediaSet();
            return;
        }

        // Sort changes reopen the list only while a set is open; with no key there is nothing to
        // reopen.
        if ((property.equals(mediaSortDirectionProperty) || property.equals(mediaSortKeyProperty)) && getProperty(mediaSetKeyProperty) != null) {
            openMediaInfoList();
        }
    }

    @Override
    public void onCleared() {
        // Cancels any pending fetch and drops the source list before the base class clears.
        clearMediaSet();
        super.onCleared();
    }

    public final void clearMediaSet() {
        // Only a running fetch is cancelled and logged. The properties and the source list are
        // reset in every case, so repeated calls do no harm.
        if (mediaSetInfoTask != null) {
            MediaSetKey key = (MediaSetKey) getProperty(mediaSetKeyProperty);
            Log.w(TaskUtils.galleryTag(getLogTag()), StringFormatter.describe(key, "closeMediaSet, cancel getting information of media set "));
            CancellationSource task = mediaSetInfoTask;
            Preconditions.checkNotNull(task);
            task.cancel();
            mediaSetInfoTask = null;
        }
        setProperty(canExcludeCurrentMediaFromSceneGroupProperty, Boolean.FALSE);
        setProperty(canRemoveCurrentMediaFromFaceGroupProperty, Boolean.FALSE);
        setProperty(mediaSetInfoProperty, null);
        setSourceList(null);
    }

    public final void openMediaInfoList() {
        SortKey sortKey;
        SortOrder order;
        MediaSetKey mediaSetKey = (MediaSetKey) getProperty(mediaSetKeyProperty);
        if (mediaSetKey == null) {
            Log.e(TaskUtils.galleryTag(getLogTag()), "openMediaInfoList, no media set specified");
            return;
        }

        Log.d(TaskUtils.galleryTag(getLogTag()), StringFormatter.describe(mediaSetKey, "openMediaInfoList, open list of information of media in media set "));

        // The recently deleted set ignores the sort properties and always sorts by expiration
        // time, descending.
        if (mediaSetKey.equals(MediaSetKey.RECENTLY_DELETED)) {
            sortKey = SortKey.EXPIRATION_TIME;
            order = SortOrder.DESCENDING;
        } else {
            sortKey = (SortKey) getProperty(mediaSortKeyProperty);
            order = (SortOrder) getProperty(mediaSortDirectionProperty);
        }

        ReadOnlyList mediaInfoList = ((MediaManagerImpl) getMediaManager()).openMediaInfoList(mediaSetKey, sortKey, order);
        // If setSourceList throws, closeFinally is given the list and the error, and the error
        // propagates. Otherwise this method closes its own handle to the list right after handing
        // it over.
        try {
            setSourceList(mediaInfoList);
        } catch (Throwable throwable) {
            Preconditions.closeFinally(mediaInfoList, throwable);
            throw throwable;
        }
        mediaInfoList.close();
    }

    /**
     * Prepares removing the current media from the face group this filmstrip shows: closing the
     * returned session performs the removal (the screen first moves to a neighbouring media). Null
     * when that is not possible now.
     */
    public final EntryMediaSession removeCurrentMediaFromFaceGroupLater() {
        Preconditions.verifyAccess(this);
        MediaInfo2 media = (MediaInfo2) getProperty(FilmstripViewModel.currentMediaInfo);
        Object mediaSet = getProperty(mediaSetInfoProperty);
        // All three must hold: there is a current media, the open set is a face group, and
        // canRemoveCurrentMediaFromFaceGroupProperty is true.
        if (media == null || !(mediaSet instanceof FaceGroupItem) || !(Boolean) getProperty(canRemoveCurrentMediaFromFaceGroupProperty)) {
            Log.w(TaskUtils.galleryTag(getLogTag()), "removeCurrentMediaFromFaceGroupLater, current media cannot be removed from face group");
            return null;
        }
        // isRemovingMediaFromFaceGroupProperty is a busy flag. Once it is set here, every further
        // call returns null until it is cleared.
        if ((Boolean) getProperty(isRemovingMediaFromFaceGroupProperty)) {
            Log.w(TaskUtils.galleryTag(getLogTag()), "removeCurrentMediaFromFaceGroupLater, there is another media removing");
            return null;
        }
        setProperty(isRemovingMediaFromFaceGroupProperty, Boolean.TRUE);
        Log.d(TaskUtils.galleryTag(getLogTag()), "removeCurrentMediaFromFaceGroupLater, remove media " + media.getKey() + " later");
        // The deferred action carries a one-item key list and the group's id.
        return new EntryMediaSession(new DeferredAction(this, Collections.singletonList(media.getKey()), ((FaceGroupItem) mediaSet).groupId));
    }

    /**
     * Prepares excluding the current media from the scene group this filmstrip shows: closing the
     * returned session performs the exclusion. Null when that is not possible now.
     */
    public final EntryMediaSession excludeCurrentMediaFromSceneGroupLater() {
        Preconditions.verifyAccess(this);
        MediaInfo2 media = (MediaInfo2) getProperty(FilmstripViewModel.currentMediaInfo);
        Object mediaSet = getProperty(mediaSetInfoProperty);
        // Besides the checks that mirror the face-group case, the scene group's sceneGroup must be
        // non-null, since it becomes the one item of the exclusion list.
        if (media == null || !(mediaSet instanceof SceneGroupKey) || ((SceneGroupKey) mediaSet).sceneGroup == null
                || !(Boolean) getProperty(canExcludeCurrentMediaFromSceneGroupProperty)) {
            Log.w(TaskUtils.galleryTag(getLogTag()), "excludeCurrentMediaFromSceneGroupLater, current media cannot be excluded from scene group");
            return null;
        }
        // Same busy-flag rule as the face-group removal, using a separate flag, so one removal and
        // one exclusion can be pending at once.
        if ((Boolean) getProperty(isExcludingMediaFromSceneGroupsProperty)) {
            Log.w(TaskUtils.galleryTag(getLogTag()), "excludeCurrentMediaFromSceneGroupLater, there is another media exclusion");
            return null;
        }
        setProperty(isExcludingMediaFromSceneGroupsProperty, Boolean.TRUE);
        Log.d(TaskUtils.galleryTag(getLogTag()), "excludeCurrentMediaFromSceneGroupLater, exclude media " + media.getKey() + " later");
        return new EntryMediaSession(new MediaTask(this, Collections.singletonList(media.getKey()),
                Collections.singletonList(((SceneGroupKey) mediaSet).sceneGroup), 2));
    }
}
