/*
 * Runs batch operations on gallery media (copy, delete, scene-group exclusion, face-group removal,
 * restore, favorite and DrareVia) and builds share and attach intents for the view models that
 * extend it. Each batch method turns every media key into one task through the media, scene or
 * face managers. It logs and drops tasks that faulted, handles tasks that finished at once, and
 * keeps still-running tasks in a pending-key set and a list that TaskUtils.whenAll joins under a
 * single batch continuation. Progress is published as PropertyKey values on this object: busy
 * flags, cancelling flags, done counts and total counts, with totals taken from the number of kept
 * tasks. Most batches store a fresh CancellationSource in a field, which startMediaOperation can
 * later cancel.
 */
package com.taltato.gallery.lifecycle;

import android.content.Intent;
import android.util.Log;

import app.util.StringFormatter;

import app.core.UnexpectedFragmentException;
import kotlin.Unit;

import app.protobuf.Preconditions;

import com.taltato.gallery.media.AbstractMediaSource;
import com.taltato.gallery.media.MediaManagerImpl;
import com.taltato.gallery.media.MediaSource;
import com.taltato.gallery.media.MediaStoreMediaSource;
import com.taltato.gallery.media.MutableMediaSource;
import com.taltato.gallery.media.SceneManagerImpl;

import app.gallery.filter.FaceTaskAction;
import app.gallery.filter.MediaDeleteRestoreCompletion;
import app.gallery.filter.MediaHiddenCallback;
import app.gallery.filter.MediaStateCallback;
import app.gallery.filter.MediaViewCallback;
import app.gallery.filter.TaskContinuation;
import app.gallery.filter.TransferCompleteCallback;
import app.gallery.filter.ViewCountUpdater;

import app.core.LazyComponent;
import app.property.PropertyOwner;

import app.property.ChainedPropertyRef;

import app.gallery.filter.Messages;

import app.util.MediaInfoVisitor;
import app.gallery.filter.BackgroundTask;
import app.entry.callbacks.CallbackDispatcher;
import app.entry.callbacks.SwitchLambda;

import kotlin.collections.EmptyList;

import app.media2.BurstGroup;
import app.media2.FaceInfo2;
import app.media2.FaceManager;
import app.media2.BaseMediaInfo;
import app.media2.MediaContainer;
import app.media2.MediaInfo2;
import app.media2.MediaKey;
import app.media2.MediaEvents;
import app.media2.MediaRecord;
import app.media2.MediaSourceConstants;
import app.media2.ReadOnlyIdSet;
import app.media2.SceneEventsRegistry;

import app.util.MediaOperations;
import app.util.MediaStoreQueries;
import app.util.MediaTrashActions;
import com.taltato.gallery.media.MediaSources;

import app.protobuf.ObjectPools;
import app.protobuf.ListUtils;
import app.protobuf.TraceKeyUtils;

import app.property.PropertyKey;

import kotlin.text.StringsKt;

import app.task.CancellationSource;
import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskState;

import app.gallery.filter.Texts;

import app.collection.LogConfig;
import app.collection.PlainList;
import app.collection.TaskUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Instance state is the three lazily resolved managers plus one pending-key set and one
 * cancellation source per operation. Static state is the shared PropertyKey set and the id
 * allocator, which every subclass shares.
 */
public abstract class MediaViewModel extends ActivatableViewModel {
    /**
     * Allocator of ids used as bit masks; each nextId() call yields a new id, and the statics
     * below take them in declaration order, so the first id becomes permanentDeleteMask.
     */
    public static final ChainedPropertyRef sessionHolder = new ChainedPropertyRef(ViewModel.objectPool);
    /**
     * Initialized before the static block runs, because Java runs static field initializers and
     * static blocks in textual order; moving this line below the block would change which id it
     * receives.
     */
    public static final long permanentDeleteMask = MediaViewModel.sessionHolder.nextId();
    /**
     * Assigned in the static block from the fourth and fifth ids of sessionHolder.
     */
    public static final long deleteFlagMask;
    public static final long shareFlagMask;
    /**
     * Keys of published state: the *Count keys default to 0 and the Is* keys default to
     * Boolean.FALSE, and all of them are created in the static block.
     */
    public static final PropertyKey copiedMediaCountProperty;
    public static final PropertyKey deletedMediaCountProperty;
    public static final PropertyKey excludedMediaFromSceneGroupsCountProperty;
    public static final PropertyKey isCancellingMediaExclusionFromSceneGroupsProperty;
    public static final PropertyKey isCancellingMediaCopyingProperty;
    public static final PropertyKey isCancellingMediaDeletionProperty;
    public static final PropertyKey isCancellingMediaMovingProperty;
    public static final PropertyKey isCancellingMediaRemovingFromFaceGroupProperty;
    public static final PropertyKey isCancellingMediaRestorationProperty;
    public static final PropertyKey isCancellingSettingDrareViaProperty;
    public static final PropertyKey isCopyingMediaProperty;
    public static final PropertyKey isDeletingMediaProperty;
    public static final PropertyKey isExcludingMediaFromSceneGroupsProperty;
    /**
     * Set TRUE by the constructor when the media manager has already finished its first
     * synchronization; otherwise it stays FALSE there and a property observer is registered
     * instead.
     */
    public static final PropertyKey<Boolean> isFirstMediaSynchronizationCompletedProperty;
    public static final PropertyKey isHidingMediaProperty;
    public static final PropertyKey isMovingMediaProperty;
    public static final PropertyKey isRemovingMediaFromFaceGroupProperty;
    public static final PropertyKey isRestoringMediaProperty;
    public static final PropertyKey isSavingMediaProperty;
    public static final PropertyKey isSettingCoverOfMediaProperty;
    public static final PropertyKey isSettingFavoriteOnMediaProperty;
    public static final PropertyKey isUnhidingMediaProperty;
    public static final PropertyKey movedMediaCountProperty;
    public static final PropertyKey removedMediaFromFaceGroupCountProperty;
    public static final PropertyKey restoredMediaCountProperty;
    public static final PropertyKey setDrareViaCountProperty;
    public static final PropertyKey totalCopyingMediaCountProperty;
    public static final PropertyKey totalDeletingMediaCountProperty;
    public static final PropertyKey totalExcludingMediaFromSceneGroupsCountProperty;
    public static final PropertyKey totalMovingMediaCountProperty;
    public static final PropertyKey totalRemovingMediaFromFaceGroupCountProperty;
    public static final PropertyKey totalRestoringMediaCountProperty;
    public static final PropertyKey totalSettingDrareViaCountProperty;
    /**
     * Keys whose task was still running when queued; each set is created on first use, kept across
     * calls and handed to the batch continuation, so keys from an earlier batch stay in it unless
     * something else removes them.
     */
    public HashSet pendingCopyKeys;
    public HashSet pendingDeleteKeys;
    public HashSet pendingExcludeKeys;
    /**
     * Cancellation sources of the latest batch per operation; each batch method stores a new one,
     * replacing the reference to the previous batch's source.
     */
    public CancellationSource copyToken;
    public CancellationSource deleteToken;
    public CancellationSource excludeToken;
    public CancellationSource faceGroupToken;
    public CancellationSource favoriteToken;
    public CancellationSource restoreToken;
    public HashSet pendingFavoriteKeys;
    public HashSet pendingFaceGroupKeys;
    public HashSet pendingRestoreKeys;
    /**
     * Source of setDrareVia's latest batch, also handed to each per-frame update of a burst group.
     */
    public CancellationSource hideToken;
    /**
     * Managers are resolved lazily per instance through LazyComponent.getValue(); the code casts
     * the media manager to MediaManagerImpl and the scene manager to SceneManagerImpl, so those
     * are the implementations this class requires.
     */
    public final LazyComponent faceManagerProvider = new LazyComponent(FaceManager.class, false, null);
    public final LazyComponent mediaManagerProvider = new LazyComponent(MediaEvents.class, false, null);
    public final LazyComponent sceneManagerProvider = new LazyComponent(SceneEventsRegistry.class, false, null);

    static {
        // Two flag bits are allocated here without being kept
        sessionHolder.nextId();
        sessionHolder.nextId();
        deleteFlagMask = sessionHolder.nextId();
        shareFlagMask = sessionHolder.nextId();
        copiedMediaCountProperty = new PropertyKey(MediaViewModel.class, "CopiedMediaCount", 0, 48);
        deletedMediaCountProperty = new PropertyKey(MediaViewModel.class, "DeletedMediaCount", 0, 48);
        excludedMediaFromSceneGroupsCountProperty = new PropertyKey(MediaViewModel.class, "ExcludedMediaFromSceneGroupsCount", 0, 48);
        Boolean falseValue;
        // falseValue is assigned inside this argument list and reused as the default of every
        // boolean key below.
        isCancellingMediaExclusionFromSceneGroupsProperty = new PropertyKey(MediaViewModel.class, "IsCancellingMediaExclusionFromSceneGroups", falseValue = Boolean.FALSE, 48);
        isCancellingMediaCopyingProperty = new PropertyKey(MediaViewModel.class, "IsCancellingMediaCopying", falseValue, 48);
        isCancellingMediaDeletionProperty = new PropertyKey(MediaViewModel.class, "IsCancellingMediaDeletion", falseValue, 48);
        isCancellingMediaMovingProperty = new PropertyKey(MediaViewModel.class, "IsCancellingMediaMoving", falseValue, 48);
        isCancellingMediaRemovingFromFaceGroupProperty = new PropertyKey(MediaViewModel.class, "IsCancellingMediaRemovingFromFaceGroup", falseValue, 48);
        isCancellingMediaRestorationProperty = new PropertyKey(MediaViewModel.class, "IsCancellingMediaRestoration", falseValue, 48);
        isCancellingSettingDrareViaProperty = new PropertyKey(MediaViewModel.class, "IsCancellingSettingDrareVia", falseValue, 48);
        isCopyingMediaProperty = new PropertyKey(MediaViewModel.class, "IsCopyingMedia", falseValue, 56);
        isDeletingMediaProperty = new PropertyKey(MediaViewModel.class, "IsDeletingMedia", falseValue, 48);
        isExcludingMediaFromSceneGroupsProperty = new PropertyKey(MediaViewModel.class, "IsExcludingMediaFromSceneGroups", falseValue, 48);
        isFirstMediaSynchronizationCompletedProperty = new PropertyKey(MediaViewModel.class, "IsFirstMediaSynchronizationCompleted", falseValue, 48);
        isHidingMediaProperty = new PropertyKey(MediaViewModel.class, "IsHidingMedia", falseValue, 48);
        isMovingMediaProperty = new PropertyKey(MediaViewModel.class, "IsMovingMedia", falseValue, 56);
        isRemovingMediaFromFaceGroupProperty = new PropertyKey(MediaViewModel.class, "IsRemovingMediaFromFaceGroup", falseValue, 48);
        new PropertyKey(MediaViewModel.class, "IsRenamingMedia", falseValue, 48);
        isRestoringMediaProperty = new PropertyKey(MediaViewModel.class, "IsRestoringMedia", falseValue, 56);
        isSavingMediaProperty = new PropertyKey(MediaViewModel.class, "IsSavingMedia", falseValue, 48);
        isSettingCoverOfMediaProperty = new PropertyKey(MediaViewModel.class, "IsSettingCoverOfMedia", falseValue, 48);
        isSettingFavoriteOnMediaProperty = new PropertyKey(MediaViewModel.class, "IsSettingFavoriteOnMedia", falseValue, 48);
        isUnhidingMediaProperty = new PropertyKey(MediaViewModel.class, "IsUnhidingMedia", falseValue, 48);
        movedMediaCountProperty = new PropertyKey(MediaViewModel.class, "MovedMediaCount", 0, 48);
        removedMediaFromFaceGroupCountProperty = new PropertyKey(MediaViewModel.class, "RemovedMediaFromFaceGroupCount", 0, 48);
        restoredMediaCountProperty = new PropertyKey(MediaViewModel.class, "RestoredMediaCount", 0, 48);
        setDrareViaCountProperty = new PropertyKey(MediaViewModel.class, "SetDrareViaCount", 0, 48);
        totalCopyingMediaCountProperty = new PropertyKey(MediaViewModel.class, "TotalCopyingMediaCount", 0, 56);
        totalDeletingMediaCountProperty = new PropertyKey(MediaViewModel.class, "TotalDeletingMediaCount", 0, 48);
        totalExcludingMediaFromSceneGroupsCountProperty = new PropertyKey(MediaViewModel.class, "TotalExcludingMediaFromSceneGroupsCount", 0, 48);
        totalMovingMediaCountProperty = new PropertyKey(MediaViewModel.class, "TotalMovingMediaCount", 0, 56);
        totalRemovingMediaFromFaceGroupCountProperty = new PropertyKey(MediaViewModel.class, "TotalRemovingMediaFromFaceGroupCount", 0, 48);
        totalRestoringMediaCountProperty = new PropertyKey(MediaViewModel.class, "TotalRestoringMediaCount", 0, 48);
        totalSettingDrareViaCountProperty = new PropertyKey(MediaViewModel.class, "TotalSettingDrareViaCount", 0, 48);
    }

    // Flags under the names that other callers use.
    public static final PropertyKey IS_DELETING_MEDIA = isDeletingMediaProperty;
    /**
     * These aliases sit after the static block, so by Java's textual initialization order they
     * copy keys that are already assigned; declared above the block they would all hold null.
     */
    public static final PropertyKey IS_EXCLUDING_MEDIA_FROM_SCENE_GROUPS = isExcludingMediaFromSceneGroupsProperty;
    public static final PropertyKey IS_MEDIA_LOADED = isFirstMediaSynchronizationCompletedProperty;
    public static final PropertyKey IS_MEDIA_TASK_PENDING = isSettingCoverOfMediaProperty;
    public static final PropertyKey IS_BATCH_TASK_RUNNING = isRemovingMediaFromFaceGroupProperty;
    public static final PropertyKey BATCH_TASK_PROGRESS = removedMediaFromFaceGroupCountProperty;
    public static final PropertyKey IS_SETTING_FAVORITE = isSettingFavoriteOnMediaProperty;
    public static final PropertyKey IS_MEDIA_UPDATE_RUNNING = isExcludingMediaFromSceneGroupsProperty;
    public static final PropertyKey MEDIA_UPDATE_PROGRESS = excludedMediaFromSceneGroupsCountProperty;
    public static final PropertyKey IS_MEDIA_OPERATION_RUNNING = isCancellingSettingDrareViaProperty;
    public static final PropertyKey PROCESSED_MEDIA_COUNT = setDrareViaCountProperty;
    public static final PropertyKey TARGET_MEDIA_COUNT = totalSettingDrareViaCountProperty;
    public static final PropertyKey IS_COPYING_MEDIA = isCopyingMediaProperty;
    public static final PropertyKey IS_COPY_CANCELLED = isCancellingMediaCopyingProperty;
    public static final PropertyKey COPIED_MEDIA_COUNT = copiedMediaCountProperty;
    public static final PropertyKey TOTAL_COPYING_MEDIA_COUNT = totalCopyingMediaCountProperty;
    public static final PropertyKey IS_MOVING_MEDIA = isMovingMediaProperty;
    public static final PropertyKey IS_MOVE_CANCELLED = isCancellingMediaMovingProperty;
    public static final PropertyKey MOVED_MEDIA_COUNT = movedMediaCountProperty;
    public static final PropertyKey TOTAL_MOVING_MEDIA_COUNT = totalMovingMediaCountProperty;
    // The flag allocator of the media operations under the name that other callers use.
    public static final ChainedPropertyRef Companion = sessionHolder;

    /**
     * The int parameter is not read; the superclass is always built with 0.
     */
    public MediaViewModel(int i) {
        super(0);
        // getMediaManager() works here because instance field initializers, including
        // mediaManagerProvider, run before the constructor body.
        MediaEvents mediaManager = getMediaManager();
        PropertyKey syncCompletedProperty = MediaSourceConstants.isFirstSynchronizationCompleted;
        // Checks the manager's isFirstSynchronizationCompleted once; when TRUE the value is
        // mirrored into this object and the method returns without subscribing, and otherwise an
        // observer of that manager property is kept through addSubscription with a
        // CallbackDispatcher of kind 4.
        if ((Boolean) ((PropertyOwner) mediaManager).getProperty(syncCompletedProperty)) {
            setProperty(isFirstMediaSynchronizationCompletedProperty, Boolean.TRUE);
            return;
        }
        // Wait for the first synchronization of the media manager
        addSubscription(((PropertyOwner) getMediaManager()).getPropertyObserver(syncCompletedProperty, new CallbackDispatcher(4, this)));
    }

    public MediaViewModel() {
        this(0);
    }

    /**
     * Static helper that starts extractMediaMetadataAsync for one key with
     * CancellationToken.EMPTY, so no token can cancel the started task; the returned task is
     * discarded.
     */
    public static void cancelMedia(MediaViewModel mediaViewModel, MediaKey mediaKey) {
        CancellationToken empty = CancellationToken.EMPTY;
        ((MediaManagerImpl) mediaViewModel.getMediaManager()).extractMediaMetadataAsync(mediaKey, empty);
    }

    @Override
    public void onPropertyChanged(PropertyKey propertyKey, Object oldValue, Object newValue) {
        // Logs changes only to the done counts of copy, delete, move, restore and DrareVia and to
        // the totals of copy, delete, move and restore; boolean flags and the other counts skip
        // logging. super always runs afterwards, so normal notification still happens.
        if (propertyKey.equals(copiedMediaCountProperty) || propertyKey.equals(deletedMediaCountProperty) || propertyKey.equals(movedMediaCountProperty) || propertyKey.equals(restoredMediaCountProperty) || propertyKey.equals(setDrareViaCountProperty) || propertyKey.equals(totalCopyingMediaCountProperty) || propertyKey.equals(totalDeletingMediaCountProperty) || propertyKey.equals(totalMovingMediaCountProperty) || propertyKey.equals(totalRestoringMediaCountProperty)) {
            TaskUtils.logPropertyChange(getLogTag(), propertyKey, oldValue, newValue);
        }
        super.onPropertyChanged(propertyKey, oldValue, newValue);
    }

    /**
     * Requests cancellation of a running operation: propertyKey is its busy flag and propertyKey2
     * its cancelling flag. Returns true when cancellation is already under way or was just
     * requested, and false when the operation is not running or has no source. Example: with
     * isCopyingMediaProperty, isCancellingMediaCopyingProperty and copyToken during a copy, the
     * first call raises the cancelling flag and cancels copyToken; a second call returns true at
     * once without cancelling again.
     */
    public final boolean startMediaOperation(String str, PropertyKey propertyKey, PropertyKey propertyKey2, CancellationSource cancellationSource) {
        Preconditions.checkValid(this);
        // Checked first so a repeated request does nothing and logs nothing.
        if ((Boolean) getProperty(propertyKey2)) {
            return true;
        }
        if (!(Boolean) getProperty(propertyKey)) {
            Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(str.concat(", no media operation")));
            return false;
        } else if (cancellationSource != null) {
            Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(str));
            // The cancelling flag is raised before cancel(), so anything that cancel() triggers
            // synchronously already sees it set.
            setProperty(propertyKey2, Boolean.TRUE);
            cancellationSource.cancel();
            return true;
        } else {
            // Priority 6 (Log.ERROR) rather than 5 (Log.WARN): the operation reports itself as
            // running but has no source, so it cannot be cancelled.
            Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(str.concat(", no cancellation token")));
            return false;
        }
    }

    /**
     * Copies each key's file media into its own relative path, guarded by isCopyingMediaProperty
     * so only one copy batch runs at a time. Returns true when at least one copy finished at once
     * or is still running. Example: keys A (unknown), B (done at once) and C (running) give one
     * kept task, a total of 1 and true; with only A and B the flag is cleared and true is
     * returned; with only A the flag is cleared and false is returned.
     */
    public final boolean copyMedia(Iterable iterable) {
        boolean z = false;
        Preconditions.checkValid(this);
        if ((Boolean) getProperty(isCopyingMediaProperty)) {
            StringFormatter.log(this, 5, "copyMediaInternal, there is another media copying");
            return false;
        }
        StringFormatter.log(this, 5, "copyMediaInternal, start copying media");
        // The busy flag is raised before any task is created, and each early return below clears
        // it; on the pending path it is still TRUE when this method returns.
        setProperty(isCopyingMediaProperty, Boolean.TRUE);
        ArrayList tasks = new ArrayList<>();
        // Reuses the set from earlier batches and creates it only on the first call.
        HashSet hashSet = this.pendingCopyKeys;
        if (hashSet == null) {
            hashSet = new HashSet<>();
            this.pendingCopyKeys = hashSet;
        }
        // One fresh source per batch shared by every copy task in it, so a single cancel() reaches
        // them all.
        CancellationSource cancellationSource = this.copyToken = new CancellationSource();
        for (MediaKey next : (Iterable<MediaKey>) iterable) {
            MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) getMediaManager();
            MediaInfo2 mediaInfo = mediaManagerImpl.getMediaInfo(next);
            Task task;
            // Unknown media and non-file media become already-faulted tasks, so they pass through
            // the same status checks below and are only logged.
            if (mediaInfo == null) {
                Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Messages.build("copyMediaAsync, media ", next, " not found")));
                task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(Messages.build("Media ", next, " not found.")));
            } else if (mediaInfo instanceof BaseMediaInfo) {
                // Only BaseMediaInfo carries a relative path; the copy targets the media's own
                // path with 0L as the last argument.
                task = mediaManagerImpl.copyMediaAsync(next, ((BaseMediaInfo) mediaInfo).getRelativePath(), cancellationSource, 0L);
            } else {
                Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Messages.build("copyMediaAsync, cannot copy non-file media ", next)));
                task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(Messages.build("Cannot copy non-file media ", next, ".")));
            }
            // Faulted and cancelled tasks are logged and dropped, and immediate success only sets
            // z; only still-running tasks are tracked, each with a per-key ViewCountUpdater plus
            // the batch join below.
            if (task.isFaulted()) {
                Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("copyMediaInternal, unable to copy media ", next)));
            } else if (task.isCancelled()) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("copyMediaInternal, copying media ", next, " has been cancelled")));
            } else if (task.isSucceeded()) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("copyMediaInternal, copying media ", next, " has been completed immediately")));
                z = true;
            } else {
                hashSet.add(next);
                tasks.add(task);
                task.addContinuation(new ViewCountUpdater(this, next, 0));
            }
        }
        // No running task means no continuation will ever run, so the flag is cleared here; the
        // result tells the caller whether anything was copied.
        if (tasks.isEmpty()) {
            if (z) {
                StringFormatter.log(this, 5, "copyMediaInternal, all media copied immediately");
                setProperty(isCopyingMediaProperty, Boolean.FALSE);
                return true;
            }
            StringFormatter.log(this, 5, "copyMediaInternal, no media to copy");
            setProperty(isCopyingMediaProperty, Boolean.FALSE);
            return false;
        }

        // The total counts running tasks only: five keys with two finished at once give a total of
        // 3.
        setProperty(totalCopyingMediaCountProperty, tasks.size());
        // The batch continuation receives the same pending set, which holds keys from this batch
        // and any from earlier batches still in it.
        TaskUtils.whenAll(tasks).addContinuation(new TransferCompleteCallback(this, hashSet, 0));
        return true;
    }

    /**
     * Guarded entry point for deletion: returns false without work while another deletion runs;
     * otherwise it raises isDeletingMediaProperty and lowers it again only when performDeleteMedia
     * started nothing. j carries option bits such as permanentDeleteMask.
     */
    public final boolean deleteMedia(Iterable iterable, long j) {
        Preconditions.checkValid(this);
        if ((Boolean) getProperty(isDeletingMediaProperty)) {
            StringFormatter.log(this, 5, "deleteMedia, there is another media deletion");
            return false;
        }
        setProperty(isDeletingMediaProperty, Boolean.TRUE);
        if (performDeleteMedia(iterable, j)) {
            return true;
        }
        setProperty(isDeletingMediaProperty, Boolean.FALSE);
        return false;
    }

    /**
     * Deletion is permanent when the permanentDeleteMask bit is set in j. A permanent delete
     * passes the media manager's delete-permanently flag (firstId); a normal delete passes 0.
     */
    public final boolean performDeleteMedia(Iterable iterable, long j) {
        boolean z;
        long j2 = 0L;
        if ((j & permanentDeleteMask) != 0L) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            StringFormatter.log(this, 5, "deleteMediaInternal, start deleting media permanently");
        } else {
            StringFormatter.log(this, 5, "deleteMediaInternal, start deleting media");
        }
        // Tasks still running after the call; their count becomes the deletion total.
        ArrayList tasks = new ArrayList<>();
        if (z) {
            j2 = MediaSourceConstants.firstId;
        }
        HashSet hashSet = this.pendingDeleteKeys;
        if (hashSet == null) {
            hashSet = new HashSet<>();
            this.pendingDeleteKeys = hashSet;
        }
        // Fresh source per batch stored in deleteToken, replacing any earlier one; every deletion
        // in this batch shares it.
        CancellationSource cancellationSource = this.deleteToken = new CancellationSource();
        // There is no separate cancelled branch here, unlike copyMedia: any task that is neither
        // faulted nor succeeded is treated as running.
        for (MediaKey next : (Iterable<MediaKey>) iterable) {
            Task task = ((MediaManagerImpl) getMediaManager()).deleteMediaAsync(next, cancellationSource, j2);
            if (task.isFaulted()) {
                Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("deleteMediaInternal, unable to delete media ", next)));
            } else if (task.isSucceeded()) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("deleteMediaInternal, deleting media ", next, " has been completed immediately")));
            } else {
                hashSet.add(next);
                tasks.add(task);
                // The start hook runs before the per-key MediaViewCallback (kind 0) is attached,
                // so a subclass sees the start before that continuation can act for the key.
                onMediaDeleteStarted(next);
                task.addContinuation(new MediaViewCallback(this, next, 0));
            }
        }
        // Unlike copyMedia, immediate success does not change the result: when every key faulted
        // or finished at once this returns false, and deleteMedia then clears the busy flag.
        if (tasks.isEmpty()) {
            StringFormatter.log(this, 5, "deleteMediaInternal, no media to delete");
            return false;
        }
        setProperty(totalDeletingMediaCountProperty, tasks.size());
        // MediaDeleteRestoreCompletion kind 0 serves deletion; restoreMedia uses the same class
        // with kind 1.
        TaskUtils.whenAll(tasks).addContinuation(new MediaDeleteRestoreCompletion(this, hashSet, 0));
        return true;
    }

    /**
     * Adds the scene-group ids in collection to each media's "sm.esg" extra. A media whose stored
     * set already holds every id counts as completed; any other media gets the union written
     * through putMediaExtrasAsync. An empty collection completes every key at once, so the method
     * returns true without writing. Returns true when something finished at once or is still
     * running.
     */
    public final boolean excludeMediaFromSceneGroups(Iterable iterable, Collection collection) {
        boolean z = false;
        String str = "excludeMediaFromSceneGroupsInternal, start excluding media from scene groups " + collection;
        Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(str));
        ArrayList tasks = new ArrayList<>();
        HashSet hashSet = this.pendingExcludeKeys;
        if (hashSet == null) {
            hashSet = new HashSet<>();
            this.pendingExcludeKeys = hashSet;
        }
        // Fresh source stored in excludeToken; it is checked for each key before any work is done.
        CancellationSource cancellationSource = this.excludeToken = new CancellationSource();
        // Resolved once before the loop; the scene manager is cast and checked valid for each key.
        SceneEventsRegistry sceneManager = (SceneEventsRegistry) this.sceneManagerProvider.getValue();
        for (MediaKey next : (Iterable<MediaKey>) iterable) {
            SceneManagerImpl sceneManagerImpl = (SceneManagerImpl) sceneManager;
            Preconditions.checkValid(sceneManagerImpl);
            Task task;
            if (cancellationSource.isCancelled()) {
                Log.println(5, TaskUtils.galleryTag(sceneManagerImpl.getLogTag()),
                        "excludeMediaFromSceneGroupsAsync, operation has been cancelled already");
                task = Task.CANCELLED;
            } else if (collection.isEmpty()) {
                task = Task.COMPLETED;
            } else {
                // Uses the media manager from the scene manager's own provider, not this view
                // model's provider.
                MediaEvents mediaManager = (MediaEvents) sceneManagerImpl.mediaManagerProvider.getValue();
                MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) mediaManager;
                // Media whose extras cannot be modified fail before any write is tried.
                if (!mediaManagerImpl.canModifyExtras(next)) {
                    Log.println(6, TaskUtils.galleryTag(sceneManagerImpl.getLogTag()), String.valueOf(Messages.build("excludeMediaFromSceneGroupsAsync, extras of media ", next, " cannot be modified")));
                    task = TaskUtils.fromException(Unit.class, new IllegalArgumentException(Messages.build("Extras of media ", next, " cannot be modified.")));
                } else {
                    MediaInfo2 mediaInfo = mediaManagerImpl.getMediaInfo(next);
                    if (mediaInfo == null) {
                        Log.println(6, TaskUtils.galleryTag(sceneManagerImpl.getLogTag()), String.valueOf(Messages.build("excludeMediaFromSceneGroupsAsync, media ", next, " not found")));
                        task = TaskUtils.fromException(Unit.class, new IllegalArgumentException(Messages.build("Media ", next, " not found.")));
                    } else {
                        Map extras = mediaInfo.getAttributes();
                        // Pooled set seeded with collection; the finally below returns it to the
                        // pool on every path, including an exception.
                        HashSet excludedGroups = ObjectPools.obtainSet(collection);
                        try {
                            Object value = extras.get("sm.esg");
                            ReadOnlyIdSet previousGroups;
                            // Only a ReadOnlyIdSet under "sm.esg" counts as previous groups; an
                            // absent entry or a value of another type is treated as empty.
                            if (value instanceof ReadOnlyIdSet) {
                                previousGroups = (ReadOnlyIdSet) value;
                            } else {
                                previousGroups = null;
                            }
                            if (previousGroups == null) {
                                previousGroups = ReadOnlyIdSet.EMPTY;
                            }
                            // Nothing to update when all groups were already excluded
                            excludedGroups.addAll(previousGroups);
                            // Example: stored {1,2} with collection {2} gives a union of size 2,
                            // equal to the stored size, so nothing is written; collection {3}
                            // gives size 3 and a write of {1,2,3}. An empty stored set always
                            // leads to a write, because collection is non-empty here.
                            if (!previousGroups.isEmpty() && excludedGroups.size() == previousGroups.size()) {
                                task = Task.COMPLETED;
                            } else {
                                // The scene manager's shared extrasBuffer gets one entry and is
                                // cleared in finally, so it is empty again before the next key or
                                // another caller uses it.
                                ArrayList extrasBuffer = sceneManagerImpl.extrasBuffer;
                                extrasBuffer.add(TraceKeyUtils.create("sm.esg", new ReadOnlyIdSet(excludedGroups)));
                                try {
                                    task = MediaOperations.putMediaExtrasAsync(mediaManager, next, sceneManagerImpl.extrasBuffer);
                                    // A write that finished at once is replaced by Task.COMPLETED,
                                    // so the check below counts it as immediate success.
                                    if (task.isSucceeded()) {
                                        task = Task.COMPLETED;
                                    }
                                } finally {
                                    ListUtils.clearList(sceneManagerImpl.extrasBuffer);
                                }
                            }
                        } finally {
                            ObjectPools.recycleSet(excludedGroups);
                        }
                    }
                }
            }
            // Per-key handling matches the other batches: a fault is logged, immediate success
            // sets z, and anything else is tracked with a MediaStateCallback for the key.
            if (task.isFaulted()) {
                Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("excludeMediaFromSceneGroupsInternal, unable to exclude media ", next)));
            } else if (task.isSucceeded()) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("excludeMediaFromSceneGroupsInternal, excluding media ", next, " has been completed immediately")));
                z = true;
            } else {
                hashSet.add(next);
                tasks.add(task);
                task.addContinuation(new MediaStateCallback(this, next));
            }
        }
        if (tasks.isEmpty()) {
            if (z) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf("excludeMediaFromSceneGroupsInternal, complete excluding media from scene groups " + collection));
                // With no pending work the batch ends here: the token is dropped and the busy flag
                // cleared, because no batch continuation will be attached.
                this.excludeToken = null;
                setProperty(isExcludingMediaFromSceneGroupsProperty, Boolean.FALSE);
                return true;
            }
            StringFormatter.log(this, 5, "excludeMediaFromSceneGroupsInternal, no media to exclude");
            return false;
        }
        setProperty(totalExcludingMediaFromSceneGroupsCountProperty, tasks.size());
        // TaskContinuation kind 6 receives both the pending set and the group ids.
        TaskUtils.whenAll(tasks).addContinuation(new TaskContinuation(this, hashSet, collection, 6));
        return true;
    }

    /**
     * Returns null when the manager has no media for the key; removeMediaFromFaceGroup skips such
     * keys.
     */
    public final MediaInfo2 findMedia(MediaKey mediaKey) {
        return ((MediaManagerImpl) getMediaManager()).getMediaInfo(mediaKey);
    }

    /**
     * Each call goes through LazyComponent.getValue(); copyMedia, restoreMedia and others call it
     * once per key.
     */
    public final MediaEvents getMediaManager() {
        return (MediaEvents) this.mediaManagerProvider.getValue();
    }

    public final boolean hasMediaSynchronizationCompleted() {
        return ((MediaManagerImpl) getMediaManager()).isMediaProxySupported();
    }

    /**
     * Empty hooks for subclasses; this class calls onMediaDeleteStarted and onMediaRestoreStarted
     * for each deletion or restoration whose task is still running.
     */
    public void onMediaRestorationCompleted(MediaKey mediaKey, boolean z) {}

    public void onMediaDeleteStarted(MediaKey mediaKey) {}

    public void onMediaDeletionCompleted(MediaKey mediaKey, boolean z) {}

    public void onMediaRestoreStarted(MediaKey mediaKey) {}

    /**
     * Builds an ATTACH_DATA intent from one media's URI and MIME type, or returns null when the
     * key is unknown.
     */
    public final Intent createAttachIntent(MediaKey mediaKey) {
        Preconditions.checkValid(this);
        MediaInfo2 mediaInfo = ((MediaManagerImpl) getMediaManager()).getMediaInfo(mediaKey);
        if (mediaInfo == null) {
            Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("prepareAttachingMedia, media ", mediaKey, " not found")));
            return null;
        }
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(mediaInfo.getUri(), mediaInfo.getMimeType());
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the
        // URI.
        intent.addFlags(1);
        return intent;
    }

    /**
     * Resolves the keys to media infos, picks one MIME type for all of them, and builds a SEND
     * intent for one item or SEND_MULTIPLE for several. Returns null when no key resolves to
     * media.
     */
    public final Intent createShareIntent(Iterable iterable) {
        Preconditions.checkValid(this);
        long flags;
        if (0L != 0L) {
            flags = MediaSourceConstants.initialId;
        } else {
            flags = 0L;
        }
        MediaEvents mediaManager = getMediaManager();
        Iterator iterator = iterable.iterator();
        List mediaList;
        // An empty iterable yields the shared empty list and, below, a null intent.
        if (!iterator.hasNext()) {
            mediaList = EmptyList.INSTANCE;
        } else {
            ArrayList collected = new ArrayList<>();
            boolean expandGroups = (flags & MediaSourceConstants.initialId) != 0L;
            // Caches the last resolved MediaSource, so a run of keys from the same source needs
            // only one lookup.
            MediaSource source = null;
            do {
                MediaKey mediaKey = (MediaKey) iterator.next();
                // Resolve the media source only when it differs from the previous one
                if (!Preconditions.areEqual(source != null ? ((AbstractMediaSource) source).getName() : null, mediaKey.sourceName)) {
                    MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) mediaManager;
                    String sourceId = mediaKey.sourceName;
                    MediaSource newSource = mediaManagerImpl.getMediaSource(sourceId);
                    if (newSource == null) {
                        Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf("collectMediaInfo, unknown media source: ".concat(sourceId)));
                        // continue in a do-while jumps to the hasNext() test, so the unknown key
                        // is skipped and source keeps its previous value.
                        continue;
                    }
                    source = newSource;
                }
                // Looked up by mediaId inside the cached source.
                MediaInfo2 mediaInfo = source.getMediaInfo(mediaKey.mediaId);
                if (mediaInfo == null) {
                    Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Messages.build("collectMediaInfo, media ", mediaKey, " not found")));
                } else if (mediaInfo instanceof MediaContainer && expandGroups) {
                    // When expanded, a container is walked by forEachMediaInfo with a callback
                    // that holds collected, instead of being added as a single item.
                    MediaInfoVisitor.forEachMediaInfo((MediaContainer) mediaInfo, new SwitchLambda(3, collected));
                } else {
                    collected.add(mediaInfo);
                }
            } while (iterator.hasNext());
            mediaList = collected;
        }
        if (mediaList.isEmpty()) {
            StringFormatter.log(this, 5, "prepareSharingMedia, no media to share");
            return null;
        }
        String mimeType = "";
        for (MediaInfo2 mediaInfo : (List<MediaInfo2>) mediaList) {
            String mediaMimeType = mediaInfo.getMimeType();
            checkType: {
                String genericType;
                // ignoreCase is false, so the prefix test is case-sensitive and a type such as
                // IMAGE/JPEG counts as unrecognized.
                if (StringsKt.startsWith(mediaMimeType, "image/", false)) {
                    genericType = "image/*";
                } else {
                    if (!StringsKt.startsWith(mediaMimeType, "video/", false)) {
                        Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf("prepareSharingMedia, unrecognized MIME type of media " + mediaInfo.getKey() + ": " + mediaMimeType));
                        break checkType;
                    }
                    genericType = "video/*";
                }
                // The first recognized type is taken as it is, and continue moves on to the next
                // item.
                if (mimeType.length() == 0) {
                    mimeType = genericType;
                    continue;
                }
                if (mimeType.equals(genericType)) {
                    continue;
                }
            }
            // Mixed or unrecognized types fall back to any type
            mimeType = "*/*";
            break;
        }
        String logTag = getLogTag();
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag(logTag), String.valueOf("prepareSharingMedia, media count: " + mediaList.size() + ", MIME type: " + mimeType));
        }
        Intent intent = new Intent();
        // Several items need SEND_MULTIPLE with an ArrayList of URIs under EXTRA_STREAM; exactly
        // one uses SEND with a single URI extra. The empty case returned earlier, so get(0) always
        // has an element here.
        if (mediaList.size() > 1) {
            intent.setAction("android.intent.action.SEND_MULTIPLE");
            intent.setType(mimeType);
            ArrayList uris = new ArrayList<>();
            for (MediaInfo2 mediaInfo : (List<MediaInfo2>) mediaList) {
                uris.add(mediaInfo.getUri());
            }
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        } else {
            intent.setAction("android.intent.action.SEND");
            intent.setType(mimeType);
            intent.putExtra("android.intent.extra.STREAM", ((MediaInfo2) mediaList.get(0)).getUri());
        }
        intent.addFlags(1);
        return intent;
    }

    /**
     * For each media, loads its faces and starts one requestFaceImage task, sharing this batch's
     * source, for every face whose groupId equals i. Tasks are counted per face, not per media: a
     * media with two matching faces still running adds one key but two tasks, so the total becomes
     * 2. Returns false only when no matching face finished at once or is still running.
     */
    public final boolean removeMediaFromFaceGroup(Iterable iterable, int i) {
        boolean z = false;
        Log.println(5, TaskUtils.galleryTag(getLogTag()), "removeMediaFromFaceGroupInternal, start removing media from face group");
        ArrayList tasks = new ArrayList<>();
        HashSet hashSet = this.pendingFaceGroupKeys;
        if (hashSet == null) {
            hashSet = new HashSet<>();
            this.pendingFaceGroupKeys = hashSet;
        }
        // Fresh source stored in faceGroupToken and shared by every face task of this batch.
        CancellationSource cancellationSource = new CancellationSource();
        this.faceGroupToken = cancellationSource;
        FaceManager faceManager = (FaceManager) this.faceManagerProvider.getValue();
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            MediaKey next = (MediaKey) iterator.next();
            // Pooled list filled by updateFacesForMedia; the finally returns it to the pool for
            // every key, even when the media is not found or an exception escapes.
            PlainList faces = ObjectPools.obtainList();
            try {
                MediaInfo2 findMedia = findMedia(next);
                // Keys with no media, or for which updateFacesForMedia returns false, are skipped
                // without logging.
                if (findMedia != null && faceManager.updateFacesForMedia(findMedia, faces, 0L)) {
                    Iterator it = faces.iterator();
                    while (it.hasNext()) {
                        FaceInfo2 faceInfo2 = (FaceInfo2) it.next();
                        int faceId = faceInfo2.id;
                        if (faceInfo2.groupId == i) {
                            Task task = faceManager.requestFaceImage(faceId, cancellationSource);
                            if (task.isFaulted()) {
                                String str = "removeMediaFromFaceGroupInternal, unable to removing face #" + faceId + " from " + findMedia.getKey();
                                Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(str));
                            } else {
                                // continue here moves to the next face of the same media, not to
                                // the next media.
                                if (task.isSucceeded()) {
                                    String str2 = "removeMediaFromFaceGroupInternal, removing face #" + faceId + " from " + findMedia.getKey() + " has been completed immediately";
                                    Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(str2));
                                    z = true;
                                    continue;
                                }
                                // The HashSet ignores the repeat when a second face of the same
                                // media is pending.
                                hashSet.add(next);
                                tasks.add(task);
                                task.addContinuation(new MediaStateCallback(this, 1));
                            }
                        }
                    }
                }
            } finally {
                ObjectPools.recycleList(faces);
            }
        }
        // With only immediate successes the batch ends here: the token is dropped and the busy
        // flag cleared. Both this branch and the pending branch return true.
        if (tasks.isEmpty()) {
            if (!z) {
                StringFormatter.log(this, 5, "removeMediaFromFaceGroupInternal, no media to remove");
                return false;
            }
            Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(StringFormatter.prefixed(i, "removeMediaFromFaceGroupInternal, complete removing media from face group ")));
            this.faceGroupToken = null;
            setProperty(isRemovingMediaFromFaceGroupProperty, Boolean.FALSE);
        } else {
            setProperty(totalRemovingMediaFromFaceGroupCountProperty, tasks.size());
            // FaceTaskAction receives the group id i along with the pending set.
            TaskUtils.whenAll(tasks).addContinuation(new FaceTaskAction(i, 0, this, hashSet));
        }
        return true;
    }

    /**
     * Requires isRestoringMediaProperty to be TRUE already and returns false otherwise; unlike
     * deleteMedia, it does not raise the flag itself. A media with a numeric id is restored after
     * its source finishes synchronizing, while a non-numeric id must name a burst group whose
     * frames are restored one by one.
     */
    public final boolean restoreMedia(Iterable iterable) {
        if (!(Boolean) getProperty(isRestoringMediaProperty)) {
            StringFormatter.log(this, 5, "restoreMediaInternal, not restoring media");
            return false;
        }
        Log.println(5, TaskUtils.galleryTag(getLogTag()), "restoreMediaInternal, start restoring media");
        ArrayList tasks = new ArrayList<>();
        HashSet hashSet = this.pendingRestoreKeys;
        if (hashSet == null) {
            hashSet = new HashSet<>();
            this.pendingRestoreKeys = hashSet;
        }
        // Fresh source stored in restoreToken; it also governs the wait for synchronization and
        // each frame restore.
        CancellationSource cancellationSource = new CancellationSource();
        this.restoreToken = cancellationSource;
        for (MediaKey next : (Iterable<MediaKey>) iterable) {
            MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) getMediaManager();
            // An unknown source, an immutable source, an unknown id and a non-numeric id that is
            // not a burst group each become a faulted task that is logged and skipped below.
            MediaSource source = MediaSources.findSource(mediaManagerImpl, next);
            String sourceId = next.sourceName;
            Task task;
            if (source != null) {
                if (source instanceof MutableMediaSource) {
                    // The cast expects every mutable source reaching this line to be a
                    // MediaStoreMediaSource; any other class would throw ClassCastException.
                    MediaStoreMediaSource mediaStoreSource = (MediaStoreMediaSource) (MutableMediaSource) source;
                    String mediaId = next.mediaId;
                    Preconditions.checkValid(mediaStoreSource);
                    // If synchronization has not finished, a debug line is logged and a
                    // BackgroundTask continuation is attached; either way, the restore is chained
                    // after syncTask.
                    Task syncTask = mediaStoreSource.waitForSynchronizationAsync(cancellationSource);
                    if (!syncTask.isCompleted()) {
                        Log.println(3, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(Texts.concat("restoreMediaAsyncImpl, start restoring media ", mediaId, " after media synchronization completed")));
                        syncTask.addContinuation(new BackgroundTask(27));
                    }
                    // Example: the id "42" parses to 42L and is restored by the kind 5
                    // continuation once syncTask ends; a non-numeric id is looked up in mediaById
                    // instead.
                    Number numericId = StringsKt.toLongOrNull(mediaId);
                    if (numericId != null) {
                        long longValue = numericId.longValue();
                        task = syncTask.continueWith(MediaInfo2.class, new TaskContinuation(mediaStoreSource, longValue, cancellationSource, 5));
                    } else {
                        MediaInfo2 mediaInfo = (MediaInfo2) mediaStoreSource.mediaById.get(mediaId);
                        if (mediaInfo == null) {
                            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(Texts.concat("restoreMediaAsyncImpl, media ", mediaId, " not found")));
                            task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(Texts.concat("Media ", mediaId, " not found.")));
                        } else if (mediaInfo instanceof BurstGroup) {
                            BurstGroup burstGroup = (BurstGroup) mediaInfo;
                            // Frame restores are requested in this loop, before syncTask
                            // completes, and collected in a pooled list that both continuations
                            // receive: kind 14 builds the group result after synchronization, and
                            // kind 9 is attached to that result.
                            PlainList memberTasks = ObjectPools.obtainList();
                            List members = burstGroup.frames;
                            memberTasks.ensureCapacity(members.size());
                            for (BaseMediaInfo member : (List<BaseMediaInfo>) members) {
                                memberTasks.add(MediaTrashActions.restoreMediaAsyncImpl(mediaStoreSource, member.mediaId, cancellationSource));
                            }
                            task = syncTask.continueWith(MediaInfo2.class, new TaskContinuation(memberTasks, mediaStoreSource, mediaId, 14));
                            task.addContinuation(new TaskContinuation(memberTasks, 9));
                        } else {
                            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf("restoreMediaAsyncImpl, unsupported media ".concat(mediaId)));
                            task = TaskUtils.fromException(MediaInfo2.class, new UnexpectedFragmentException(Texts.concat("Unsupported media ", mediaId, ".")));
                        }
                    }
                } else {
                    Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Texts.concat("restoreMediaAsync, immutable media source: ", sourceId)));
                    task = TaskUtils.fromException(MediaInfo2.class, new UnsupportedOperationException(Texts.concat("Immutable media source: ", sourceId, ".")));
                }
            } else {
                Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Texts.concat("restoreMediaAsync, unknown media source: ", sourceId)));
                task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(Texts.concat("Unknown media source: ", sourceId, ".")));
            }
            // There is no cancelled branch; a restore chained on syncTask is tracked unless it has
            // already faulted or succeeded.
            if (task.isFaulted()) {
                Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("restoreMediaInternal, unable to restore media ", next)));
                continue;
            }
            if (task.isSucceeded()) {
                Log.println(5, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("restoreMediaInternal, restoring media ", next, " has been completed immediately")));
                continue;
            }
            hashSet.add(next);
            tasks.add(task);
            // The start hook runs before the per-key MediaViewCallback (kind 1) is attached.
            onMediaRestoreStarted(next);
            task.addContinuation(new MediaViewCallback(this, next, 1));
        }
        // As with deletion, immediate successes alone still give false.
        if (tasks.isEmpty()) {
            StringFormatter.log(this, 5, "restoreMediaInternal, no media to restore");
            return false;
        }
        setProperty(totalRestoringMediaCountProperty, tasks.size());
        TaskUtils.whenAll(tasks).addContinuation(new MediaDeleteRestoreCompletion(this, hashSet, 1));
        return true;
    }

    /**
     * Requires isSettingFavoriteOnMediaProperty to be TRUE already. Every key uses
     * CancellationToken.EMPTY, so this batch stores no source and cannot be cancelled through one.
     * Unlike the other batches, it keeps tasks that already succeeded along with running ones,
     * sets no total count and attaches only the batch-level MediaStateCallback of kind 2.
     */
    public final boolean setFavoriteOnMedia(Iterable iterable, boolean z) {
        if (!(Boolean) getProperty(isSettingFavoriteOnMediaProperty)) {
            StringFormatter.log(this, 6, "setFavoriteOnMediaInternal, not setting favorite on media");
            return false;
        }
        String logTag = getLogTag();
        if (LogConfig.debugEnabled) {
            Log.println(2, TaskUtils.galleryTag(logTag), "setFavoriteOnMediaInternal, start setting favorite state of media");
        }
        ArrayList tasks = new ArrayList<>();
        for (MediaKey next : (Iterable<MediaKey>) iterable) {
            MediaEvents mediaManager = getMediaManager();
            CancellationToken cancellationToken = CancellationToken.EMPTY;
            MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) mediaManager;
            MediaSource source = MediaSources.findSource(mediaManagerImpl, next);
            String sourceId = next.sourceName;
            Task task;
            if (source != null) {
                if (source instanceof MutableMediaSource) {
                    MediaStoreMediaSource mediaStoreSource = (MediaStoreMediaSource) (MutableMediaSource) source;
                    String mediaId = next.mediaId;
                    Preconditions.checkValid(mediaStoreSource);
                    // Looked up by the raw id in mediaById; numeric ids get no separate path here,
                    // unlike restore and DrareVia.
                    MediaInfo2 mediaInfo = (MediaInfo2) mediaStoreSource.mediaById.get(mediaId);
                    if (mediaInfo != null) {
                        // BurstGroup is tested before BaseMediaInfo, so a group takes the
                        // per-frame path. Each frame gets its own setFavoriteMedia call, and the
                        // joined calls are resolved on the source's scheduler by TaskContinuation
                        // kind 14, the same kind restore uses for groups.
                        if (mediaInfo instanceof BurstGroup) {
                            ArrayList memberTasks = new ArrayList<>();
                            for (BaseMediaInfo member : (List<BaseMediaInfo>) (List) ((BurstGroup) mediaInfo).frames) {
                                memberTasks.add(mediaStoreSource.setFavoriteMedia(member.mediaId, z, cancellationToken));
                            }
                            task = TaskUtils.whenAllCancellable(memberTasks, cancellationToken).continueOn(MediaInfo2.class, mediaStoreSource.scheduler, cancellationToken, new TaskContinuation(memberTasks, mediaStoreSource, mediaId, 14));
                        } else if (mediaInfo instanceof BaseMediaInfo) {
                            task = mediaStoreSource.setFavoriteMedia(((BaseMediaInfo) mediaInfo).mediaId, z, cancellationToken);
                        } else {
                            String str = "setFavoriteMediaAsync, unknown type of media: "
                                    .concat(mediaInfo.getClass().getSimpleName());
                            Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(str));
                            task = TaskUtils.fromException(MediaInfo2.class,
                                    new IllegalArgumentException(Texts.concat("Unknown type of media: ",
                                    mediaInfo.getClass().getSimpleName(), ".")));
                        }
                    } else {
                        Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(Texts.concat("setFavoriteMediaAsync, media ", mediaId, " not found")));
                        task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(Texts.concat("Media ", mediaId, " not found.")));
                    }
                } else {
                    Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Texts.concat("setFavoriteMediaAsync, immutable media source: ", sourceId)));
                    task = TaskUtils.fromException(MediaInfo2.class, new UnsupportedOperationException(Texts.concat("Immutable media source: ", sourceId, ".")));
                }
            } else {
                Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Texts.concat("setFavoriteMediaAsync, unknown media source: ", sourceId)));
                task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(Texts.concat("Unknown media source: ", sourceId, ".")));
            }
            // Only faulted tasks are dropped; succeeded and running ones both go into the batch
            // join.
            if (task.isFaulted()) {
                Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("setFavoriteOnMediaInternal, unable to set favorite of media ", next)));
                continue;
            }
            tasks.add(task);
        }
        if (tasks.isEmpty()) {
            StringFormatter.log(this, 5, "setFavoriteOnMediaInternal, no media to set favorite");
            return false;
        }
        TaskUtils.whenAll(tasks).addContinuation(new MediaStateCallback(this, 2));
        return true;
    }

    /**
     * Applies the DrareVia value z, logged as hiding or unhiding, to each key. The method does not
     * set a busy flag itself; it passes isHidingMediaProperty (z true) or isUnhidingMediaProperty
     * (z false) to every MediaHiddenCallback.
     */
    public final boolean setDrareVia(Iterable iterable, boolean z) {
        Log.println(5, TaskUtils.galleryTag(getLogTag()), "setDrareViaInternal, start setting hidden on media");
        ArrayList tasks = new ArrayList<>();
        CancellationSource cancellationSource = new CancellationSource();
        this.hideToken = cancellationSource;
        PropertyKey propertyKey;
        // The key only chooses which flag the callbacks receive.
        if (z) {
            propertyKey = isHidingMediaProperty;
        } else {
            propertyKey = isUnhidingMediaProperty;
        }
        for (MediaKey next : (Iterable<MediaKey>) iterable) {
            MediaManagerImpl mediaManagerImpl = (MediaManagerImpl) getMediaManager();
            MediaSource source = MediaSources.findSource(mediaManagerImpl, next);
            Task task;
            // Labeled block, so the burst-group search can leave with break resolve as soon as it
            // has a result.
            resolve: {
                if (source != null) {
                    if (source instanceof MutableMediaSource) {
                        MutableMediaSource mutableSource = (MutableMediaSource) source;
                        String mediaId = next.mediaId;
                        MediaStoreMediaSource mediaStoreSource = (MediaStoreMediaSource) mutableSource;
                        Preconditions.checkValid(mediaStoreSource);
                        String action;
                        // Used only in log and error messages.
                        if (z) {
                            action = "hiding";
                        } else {
                            action = "unhiding";
                        }
                        // Numeric ids go straight to MediaStoreQueries.setDrareVia with the parsed
                        // long; any other id must name a burst group in mediaById.
                        Number numericId = StringsKt.toLongOrNull(mediaId);
                        if (numericId != null) {
                            task = MediaStoreQueries.setDrareVia(mediaStoreSource, numericId.longValue(), z, cancellationSource);
                        } else {
                            MediaInfo2 mediaInfo = (MediaInfo2) mediaStoreSource.mediaById.get(mediaId);
                            if (mediaInfo != null) {
                                if (mediaInfo instanceof BurstGroup) {
                                    PlainList memberTasks = ObjectPools.obtainList();
                                    BurstGroup burstGroup = (BurstGroup) mediaInfo;
                                    memberTasks.ensureCapacity(burstGroup.frames.size());
                                    for (BaseMediaInfo member : (List<BaseMediaInfo>) (List) burstGroup.frames) {
                                        memberTasks.add(MediaStoreQueries.setDrareVia(mediaStoreSource, member.mediaId, z, cancellationSource));
                                    }
                                    // Joins the frame updates under the batch source; the branches
                                    // below inspect its state immediately, so a join that has
                                    // already finished needs no continuation.
                                    Task allTask = TaskUtils.whenAllCancellable(memberTasks, cancellationSource);
                                    if (allTask.isCancelled()) {
                                        ObjectPools.recycleList(memberTasks);
                                        task = TaskUtils.cancelled(MediaInfo2.class);
                                    } else if (allTask.isFaulted()) {
                                        // The join's error becomes this group's fault;
                                        // checkNotNull requires a faulted join to carry one.
                                        ObjectPools.recycleList(memberTasks);
                                        Throwable exception = allTask.error;
                                        Preconditions.checkNotNull(exception);
                                        task = TaskUtils.fromException(MediaInfo2.class, exception);
                                    } else if (allTask.isCompleted()) {
                                        // Look up the group again by the id of any updated member
                                        Iterator iterator = memberTasks.iterator();
                                        while (iterator.hasNext()) {
                                            Object result = ((Task) iterator.next()).getResult();
                                            MediaRecord mediaRecord;
                                            if (result instanceof MediaRecord) {
                                                mediaRecord = (MediaRecord) result;
                                            } else {
                                                mediaRecord = null;
                                            }
                                            // Only MediaRecord results count, and the first whose
                                            // mediaId is still in mediaById decides the result.
                                            // Example: frames returning records for ids "7" and
                                            // "8", where only "8" is still in the map, resolve to
                                            // the media stored under "8".
                                            if (mediaRecord != null) {
                                                MediaInfo2 updatedMedia = (MediaInfo2) mediaStoreSource.mediaById.get(mediaRecord.mediaId);
                                                if (updatedMedia != null) {
                                                    ObjectPools.recycleList(memberTasks);
                                                    // Wrapped as an already-succeeded task so the check
                                                    // after the block treats it like any other immediate
                                                    // result.
                                                    task = new Task(MediaInfo2.class, null, TaskState.SUCCEEDED, updatedMedia, null);
                                                    break resolve;
                                                }
                                            }
                                        }
                                        // Reached when no frame result maps to media, for example
                                        // when every result is null or none of their ids is in
                                        // mediaById.
                                        Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.concat("setDrareViaAsyncImpl, media ", mediaId, " not found after ", action)));
                                        String message = "Media " + mediaId + " not found after " + action + ".";
                                        task = TaskUtils.fromException(MediaInfo2.class, new RuntimeException(message));
                                    } else {
                                        // Still running, so TaskContinuation kind 4 resolves the
                                        // group later on the source's scheduler.
                                        task = allTask.continueOn(MediaInfo2.class, mediaStoreSource.scheduler, CancellationToken.EMPTY, new TaskContinuation(memberTasks, mediaId, action, mediaStoreSource, 4));
                                    }
                                } else {
                                    Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.concat("setDrareViaAsyncImpl, unknown media ", mediaId, " when ", action)));
                                    String message = "Unknown media " + mediaId + " when " + action + ".";
                                    task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(message));
                                }
                            } else {
                                Log.println(6, TaskUtils.galleryTag("MediaStoreMediaSource"), String.valueOf(StringFormatter.concat("setDrareViaAsyncImpl, media ", mediaId, " not found when ", action)));
                                String message = "Media " + mediaId + " not found when " + action + ".";
                                task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(message));
                            }
                        }
                    } else {
                        Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Texts.concat("setDrareViaAsync, immutable media source: ", next.sourceName)));
                        String message = Texts.concat("Immutable media source: ", next.sourceName, ".");
                        task = TaskUtils.fromException(MediaInfo2.class, new UnsupportedOperationException(message));
                    }
                } else {
                    Log.println(6, TaskUtils.galleryTag("MediaManager"), String.valueOf(Texts.concat("setDrareViaAsync, unknown media source: ", next.sourceName)));
                    String message = Texts.concat("Unknown media source: ", next.sourceName, ".");
                    task = TaskUtils.fromException(MediaInfo2.class, new IllegalArgumentException(message));
                }
            }
            // Faulted keys are skipped; every other task, even one that already succeeded, is kept
            // and gets a per-key MediaHiddenCallback of kind 1.
            if (task.isFaulted()) {
                Log.println(6, TaskUtils.galleryTag(getLogTag()), String.valueOf(Messages.build("setDrareViaInternal, unable to set hidden on media ", next)));
                continue;
            }
            tasks.add(task);
            task.addContinuation(new MediaHiddenCallback(this, propertyKey, 1));
        }
        if (tasks.isEmpty()) {
            StringFormatter.log(this, 5, "setDrareViaInternal, no media to set");
            return false;
        }
        // The total counts every kept task, immediate ones included, unlike copy and delete; the
        // batch join then gets MediaHiddenCallback kind 0 with the same flag key.
        setProperty(totalSettingDrareViaCountProperty, tasks.size());
        TaskUtils.whenAll(tasks).addContinuation(new MediaHiddenCallback(this, propertyKey, 0));
        return true;
    }
}
