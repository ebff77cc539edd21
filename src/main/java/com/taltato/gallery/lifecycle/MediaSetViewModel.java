/*
 * Runs two long album operations for a view model: deleting the media of several media sets, and
 * renaming one media set. Progress is published through the static property keys that observers
 * read. Each operation refuses to start while another of its kind runs, then creates its own
 * CancellationSource and resets its properties. It then chains its work behind a task that
 * completes once the first media synchronization is done. Cancelling sets the matching "is
 * cancelling" property and cancels that source, and the chained tasks receive it through the token
 * they were given. Every public entry point first passes verifyAccess.
 */
package com.taltato.gallery.lifecycle;

import android.util.Log;

import app.protobuf.Preconditions;

import app.lists.EmptySceneSet;

import com.taltato.gallery.media.MediaManagerImpl;

import app.media2.MediaInfoHelper;
import app.media2.MediaSetKey;

import app.naming.NameGenerator;

import app.property.PropertyKey;

import app.property.ChainedPropertyRef;

import app.task.CancellationSource;

import app.collection.TaskUtils;

import app.event.Subscription;

import app.gallery.filter.MediaOperationTask;
import app.gallery.filter.MediaSetTaskCallback2;
import app.gallery.filter.MediaTaskRunner;

import app.task.CancellationToken;
import app.task.Task;
import app.task.TaskContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Operation state lives in properties rather than fields, apart from the two cancellation sources
 * and the deletion task. One instance therefore runs at most one deletion and one renaming at a
 * time, and the two can overlap.
 */
public abstract class MediaSetViewModel extends MediaViewModel {
    static public final ChainedPropertyRef sharedPreferenceKeyHelper = new ChainedPropertyRef(sessionHolder);
    /**
     * Id taken once, when the class loads, from the chained ref over sessionHolder.
     */
    static public final long sharedPreferenceKeyHelperId = sharedPreferenceKeyHelper.nextId();
    static public final PropertyKey deletedMediaCountInDeletingMediaSetsKey = new PropertyKey(MediaSetViewModel.class, "DeletedMediaCountInDeletingMediaSets", 0, 48);
    static public final PropertyKey deletingMediaSetKeysKey = new PropertyKey(MediaSetViewModel.class, "DeletingMediaSetKeys", EmptySceneSet.INSTANCE, 48);
    static public final PropertyKey isCancellingMediaSetRenamingKey = new PropertyKey(MediaSetViewModel.class, "IsCancellingMediaSetRenaming", false, 48);
    static public final PropertyKey isCancellingMediaSetsDeletionKey = new PropertyKey(MediaSetViewModel.class, "IsCancellingMediaSetsDeletion", false, 48);
    static public final PropertyKey isDeletingMediaSetsKey = new PropertyKey(MediaSetViewModel.class, "IsDeletingMediaSets", false, 48);
    static public final PropertyKey isRenamingMediaSetKey = new PropertyKey(MediaSetViewModel.class, "IsRenamingMediaSet", false, 48);
    static public final PropertyKey nameToRenameMediaSetToKey = new PropertyKey(MediaSetViewModel.class, "NameToRenameMediaSetTo", null, 48);
    static public final PropertyKey renamedMediaCountInRenamingMediaSetKey = new PropertyKey(MediaSetViewModel.class, "RenamedMediaCountInRenamingMediaSet", 0, 48);
    static public final PropertyKey renamingMediaSetKeyKey = new PropertyKey(MediaSetViewModel.class, "RenamingMediaSetKey", null, 48);
    static public final PropertyKey totalDeletingMediaCountInDeletingMediaSetsKey = new PropertyKey(MediaSetViewModel.class, "TotalDeletingMediaCountInDeletingMediaSets", 0, 48);
    static public final PropertyKey totalRenamingMediaCountInRenamingMediaSetKey = new PropertyKey(MediaSetViewModel.class, "TotalRenamingMediaCountInRenamingMediaSet", 0, 48);
    // The same keys under the names the album progress dialogs read.
    static public final PropertyKey isRenamingMediaSetsProperty = isRenamingMediaSetKey;
    static public final PropertyKey renamedMediaSetCountProperty = renamedMediaCountInRenamingMediaSetKey;
    static public final PropertyKey mediaSetsToRenameCountProperty = totalRenamingMediaCountInRenamingMediaSetKey;
    static public final PropertyKey isDeletingMediaSetsProperty = isDeletingMediaSetsKey;
    static public final PropertyKey deletedMediaSetCountProperty = deletedMediaCountInDeletingMediaSetsKey;
    static public final PropertyKey mediaSetsToDeleteCountProperty = totalDeletingMediaCountInDeletingMediaSetsKey;
    /**
     * Sources of the running deletion and renaming. Each cancel method needs both the matching
     * running flag and a non-null source before it cancels anything.
     */
    public CancellationSource deletionCancellationSource;
    public CancellationSource renamingCancellationSource;
    /**
     * The running deletion of media sets (all its per-set tasks together); null when none runs.
     */
    public Task deletingMediaSetsSubscription;
    public MediaSetViewModel() {
        super(0);
    }
    public MediaSetViewModel(int i) {
        super(i);
    }
    /**
     * A static helper that takes the model explicitly. A name NameGenerator rejects gives an error
     * log and null. Otherwise the directory media set is built from the pictures volume name, a
     * slash and the name, so "Trips" becomes that volume name followed by "/Trips".
     */
    public static MediaSetKey createDirectoryMediaSetKeyOrNull(MediaSetViewModel model, String name) {
        Preconditions.requireParameterNotNull(name, "name");
        Preconditions.verifyAccess(model);
        if (!NameGenerator.isValidName(name)) {
            Log.println(Log.ERROR, TaskUtils.galleryTag(model.getLogTag()), "createDirectoryMediaSetKeyOrNull, invalid name: '" + name + "'");
            return null;
        }
        // The cast means the model's media manager must be a MediaManagerImpl, or this throws
        // ClassCastException.
        String path = (((MediaManagerImpl)model.getMediaManager()).getPicturesVolumeName() + '/' + name);
        return MediaInfoHelper.createDirectoryMediaSet(path);
    }

    /**
     * Deletes the media of the given media sets (flags as for deleteMedia, e.g. permanentDeleteMask),
     * once the first media synchronization has completed. Returns false when no deletion starts.
     */
    public final boolean deleteMediaSets(long flags, Set keys) {
        Preconditions.verifyAccess(this);
        // The busy check runs first, so a second request is refused while the previous deletion's
        // flag is still true, even when its key set is empty.
        if ((Boolean) getProperty(isDeletingMediaSetsKey)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "deleteMediaSets, there is another media set deletion");
            return false;
        }
        if (keys.isEmpty()) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "deleteMediaSets, no media set to delete");
            return false;
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "deleteMediaSets, start deleting " + keys.size() + " media set(s)");
        CancellationSource cancellationSource = new CancellationSource();
        // Stored before any task exists, so cancelMediaSetsDeletion can reach it as soon as the
        // running flag below is true.
        this.deletionCancellationSource = cancellationSource;
        setProperty(isCancellingMediaSetsDeletionKey, Boolean.FALSE);
        // A copy, so later changes to the caller's set don't show in the published property.
        setProperty(deletingMediaSetKeysKey, new HashSet(keys));
        // These properties are set before the synchronization wait, so observers see a deletion in
        // progress, with zeroed counters, even while it is still waiting.
        setProperty(isDeletingMediaSetsKey, Boolean.TRUE);
        setProperty(deletedMediaCountInDeletingMediaSetsKey, 0);
        setProperty(totalDeletingMediaCountInDeletingMediaSetsKey, 0);
        // Every per-set task chains on this one. When synchronization is already done this is
        // Task.COMPLETED and the per-set tasks can start at once.
        Task syncTask = waitForFirstMediaSynchronizationAsync(cancellationSource);
        if (!syncTask.isCompleted()) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "deleteMediaSets, wait for first media synchronization");
            // This extra continuation is attached only when waiting actually happens.
            syncTask.addContinuation(new MediaSetTaskCallback2(this, 0));
        }
        // Media count per media set and in total, filled in as each set's deletion starts.
        HashMap mediaCounts = new HashMap();
        // IntRef lets all per-set tasks update one shared total, and mediaCounts is handed to each
        // of them in the same way.
        IntRef totalCount = new IntRef();
        ArrayList tasks = new ArrayList();
        // One continuation per key, each on the handler and under the same source, so one cancel
        // reaches them all. For example, 3 keys give 3 tasks, joined below.
        for (Object key : keys) {
            tasks.add(syncTask.continueWith(Unit.class, getHandler(), cancellationSource,
                    new MediaOperationTask(this, (MediaSetKey) key, cancellationSource, flags, mediaCounts, totalCount)));
        }
        // Combined task over all per-set tasks. It is kept in deletingMediaSetsSubscription and
        // gets the completion callback.
        Task deletion = TaskUtils.whenAll(tasks, cancellationSource);
        this.deletingMediaSetsSubscription = deletion;
        deletion.addContinuation(new MediaSetTaskCallback2(this, 1));
        // true means only that the work was scheduled, not that anything has been deleted yet.
        return true;
    }

    /**
     * Cancels the running deletion of media sets; false when none runs.
     */
    public final boolean cancelMediaSetsDeletion() {
        Preconditions.verifyAccess(this);
        CancellationSource cancellationSource = this.deletionCancellationSource;
        // Refuses unless a deletion is flagged as running and its source exists. A source left
        // over from a finished deletion is not enough on its own.
        if (!(Boolean) getProperty(isDeletingMediaSetsKey) || cancellationSource == null) {
            return false;
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "cancelMediaSetsDeletion");
        // Set before cancel(), so observers already see the cancelling state when the token's
        // callbacks run.
        setProperty(isCancellingMediaSetsDeletionKey, Boolean.TRUE);
        cancellationSource.cancel();
        return true;
    }

    /**
     * Renames a media set: its media are moved into the directory of the new name under the
     * document volume, once the first media synchronization has completed. Returns false when no
     * renaming starts.
     */
    public final boolean renameMediaSet(MediaSetKey key, String newName) {
        Preconditions.verifyAccess(this);
        if ((Boolean) getProperty(isRenamingMediaSetKey)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "renameMediaSet, there is another media set renaming");
            return false;
        }
        // Validates the name and builds the target key. An invalid name returns false with no
        // property touched.
        MediaSetKey newKey = createDirectoryMediaSetKeyOrNull(this, newName);
        if (newKey == null) {
            return false;
        }
        // An equal directory key means there is nothing to move, so nothing starts.
        if (newKey.equals(key)) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "renameMediaSet, media set " + key + " already has name '" + newName + "'");
            return false;
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "renameMediaSet, start renaming media set " + key + " to '" + newName + "'");
        CancellationSource cancellationSource = new CancellationSource();
        // The key and name are published before the running flag turns true, so observers reacting
        // to the flag can read them.
        this.renamingCancellationSource = cancellationSource;
        setProperty(isCancellingMediaSetRenamingKey, Boolean.FALSE);
        setProperty(renamingMediaSetKeyKey, key);
        setProperty(nameToRenameMediaSetToKey, newName);
        setProperty(isRenamingMediaSetKey, Boolean.TRUE);
        setProperty(renamedMediaCountInRenamingMediaSetKey, 0);
        setProperty(totalRenamingMediaCountInRenamingMediaSetKey, 0);
        Task syncTask = waitForFirstMediaSynchronizationAsync(cancellationSource);
        if (!syncTask.isCompleted()) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "renameMediaSet, wait for first media synchronization");
            syncTask.addContinuation(new MediaSetTaskCallback2(this, 3));
        }
        // Counter shared with the renaming task.
        IntRef mediaCount = new IntRef();
        // The renaming task receives the new key's id as its target, and runs on the handler under
        // this renaming's source.
        Task renaming = syncTask.continueWith(Unit.class, getHandler(), cancellationSource,
                new MediaTaskRunner(cancellationSource, this, key, mediaCount, newKey.id, 0));
        // Runs on every outcome, whether success, cancel or failure. It always puts the renaming
        // properties back, which is what lets the next renameMediaSet call pass the busy check.
        renaming.addContinuation((Function1) task -> {
            onMediaSetRenamingCompleted((Task) task, key);
            return Unit.INSTANCE;
        });
        return true;
    }

    /**
     * Cancels the running renaming of a media set; false when none runs.
     */
    public final boolean cancelMediaSetRenaming() {
        Preconditions.verifyAccess(this);
        CancellationSource cancellationSource = this.renamingCancellationSource;
        // Same rule as for deletion: the running flag and a live source are both required.
        if (!(Boolean) getProperty(isRenamingMediaSetKey) || cancellationSource == null) {
            return false;
        }
        Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "cancelMediaSetRenaming");
        // Set before cancel(), so observers see the cancelling state first.
        setProperty(isCancellingMediaSetRenamingKey, Boolean.TRUE);
        cancellationSource.cancel();
        return true;
    }

    // End of a renaming, whatever its outcome: logs it and leaves the renaming state.
    private void onMediaSetRenamingCompleted(Task task, MediaSetKey key) {
        if (task.isSucceeded()) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "renameMediaSet, complete renaming media set " + key);
        } else if (task.isCancelled()) {
            Log.println(Log.WARN, TaskUtils.galleryTag(getLogTag()), "renameMediaSet, renaming media set " + key + " has been cancelled");
        } else {
            Log.println(Log.ERROR, TaskUtils.galleryTag(getLogTag()), "renameMediaSet, failed to rename media set " + key);
        }
        // With the source nulled, cancelMediaSetRenaming returns false until the next renaming
        // starts.
        this.renamingCancellationSource = null;
        // Each property goes back to its idle value: false for the flags, null for key and name, 0
        // for the counts.
        setProperty(isRenamingMediaSetKey, Boolean.FALSE);
        setProperty(isCancellingMediaSetRenamingKey, Boolean.FALSE);
        setProperty(renamingMediaSetKeyKey, null);
        setProperty(nameToRenameMediaSetToKey, null);
        setProperty(renamedMediaCountInRenamingMediaSetKey, 0);
        setProperty(totalRenamingMediaCountInRenamingMediaSetKey, 0);
    }

    /**
     * A task that completes once the first media synchronization has completed (at once when it
     * already has); it is cancelled with the token.
     */
    private Task waitForFirstMediaSynchronizationAsync(CancellationToken cancellationToken) {
        // Fast path that needs no handler round trip when synchronization has already completed.
        if ((Boolean) getProperty(isFirstMediaSynchronizationCompletedProperty)) {
            return Task.COMPLETED;
        }
        // Otherwise the wait is set up through runOnHandler with the handler and the token, and
        // finishes only through complete() or cancel() on its context.
        return TaskUtils.runOnHandler(Unit.class, getHandler(), cancellationToken, (Function1) context -> {
            TaskContext taskContext = (TaskContext) context;
            // Checked again, because the property can turn true between the first check and this
            // code running.
            if ((Boolean) getProperty(isFirstMediaSynchronizationCompletedProperty)) {
                taskContext.complete();
                return Unit.INSTANCE;
            }
            // ObjectRef lets the observer and the cancel callback share, and clear, the
            // subscription returned by getPropertyObserver.
            ObjectRef subscription = new ObjectRef();
            subscription.element = getPropertyObserver(isFirstMediaSynchronizationCompletedProperty, (Function4) (owner, property, oldValue, newValue) -> {
                // Only a change to true counts. Closing and nulling the subscription before
                // complete() means a later cancel finds null and leaves the completed task alone.
                if (Boolean.TRUE.equals(newValue) && subscription.element != null) {
                    ((Subscription) subscription.element).close();
                    subscription.element = null;
                    taskContext.complete();
                }
                return Unit.INSTANCE;
            });
            // The cleanup is posted to the handler, and its null check makes it a no-op once the
            // observer has completed the task, so the task ends either completed or cancelled.
            cancellationToken.register((Function0) () -> {
                getHandler().post(() -> {
                    if (subscription.element != null) {
                        ((Subscription) subscription.element).close();
                        subscription.element = null;
                        taskContext.cancel();
                    }
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }
}
