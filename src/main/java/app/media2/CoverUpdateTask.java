/*
 * Runs one of two deferred jobs chosen by kind, and the five generic fields are cast to different
 * types for each job. Kind 0 sets which item in a list of media items is the cover: it reads the
 * extra-info JSON of every item first, then rewrites the isCover flag on each one and stores it
 * back. Any other kind is the completion callback for one task in a group: it records the task's
 * error and removes the task from a shared set under a lock. The call that empties the set settles
 * the group's context and recycles the lock and the set. Checked exceptions leave compute
 * unwrapped through sneakyThrow.
 */
package app.media2;

import android.net.Uri;
import android.os.Trace;

import kotlin.Unit;
import app.collection.CollectionTracking;
import app.collection.TaskUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.jvm.internal.Ref.IntRef;
import app.protobuf.Preconditions;
import app.protobuf.ObjectPools;
import app.task.CancellationToken;
import app.task.OwnerTrackingLock;
import app.task.Task;
import app.task.TaskContext;
import com.taltato.gallery.media.MediaStoreMediaSource;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What each field holds depends on kind. For kind 0, task is a CancellationToken, name is the
 * trace label, source is the media source, items is the list and callback is an IntRef holding the
 * cover index. For any other kind, they are the error holder, the finished task, the lock, the
 * remaining set and the context.
 */
public final class CoverUpdateTask implements Function0 {
    public final int kind;
    public final Object task;
    public final Object name;
    public final Object source;
    public final Collection items;
    public final Object callback;

    public CoverUpdateTask(Object task, Object name, Object source, Collection items, Object callback, int kind) {
        this.kind = kind;
        this.task = task;
        this.name = name;
        this.source = source;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        return compute();
    }

    /**
     * Both kinds return Unit; if a field has the wrong type for the chosen kind, the casts fail
     * with ClassCastException.
     */
    public final Object compute() {
        try {
            switch (this.kind) {
                case 0: {
                    MediaStoreMediaSource coverSource = (MediaStoreMediaSource) this.source;
                    List faces = (List) this.items;
                    IntRef coverIndex = (IntRef) this.callback;
                    Uri baseUri = MediaStoreMediaSource.BASE_FILE_CONTENT_URI;
                    ((CancellationToken) this.task).throwIfCancelled();
                    String sectionName = "MSMS set cover (" + (String) this.name + ")";
                    Preconditions.checkParameter(sectionName, "sectionName");
                    // The section is closed in the finally below, so it is ended even when a
                    // lookup throws.
                    Trace.beginSection(sectionName);
                    try {
                        ExtraMediaInfoStore store = coverSource.extraMediaInfoStore;
                        // The store is created on first use and kept on the source, so later jobs
                        // reuse the same instance.
                        if (store == null) {
                            store = new ExtraMediaInfoStore(coverSource);
                            coverSource.extraMediaInfoStore = store;
                        }
                        int faceNum = faces.size();
                        JSONObject[] jsonObjects = new JSONObject[faceNum];

                        // This first pass only reads, so if any item lacks extra info the
                        // exception is thrown before any JSON is changed or written back.
                        for (int i = 0; i < faceNum; ++i) {
                            JSONObject json = store.getOrNull(String.valueOf(((MediaItemDetails) faces.get(i)).mediaId));
                            if (json == null) {
                                throw new RuntimeException("No extra media information of " + ((MediaItemDetails) faces.get(i)).mediaId + ".");
                            }

                            jsonObjects[i] = json;
                        }

                        faceNum = faces.size();

                        for (int i = 0; i < faceNum; ++i) {
                            JSONObject json = jsonObjects[i];
                            // Example: with three items and coverIndex.element 1, item 1 gets
                            // isCover true and items 0 and 2 lose the key. An index outside
                            // 0..size-1 clears the flag on every item.
                            if (i == coverIndex.element) {
                                json.put("isCover", true);
                            } else {
                                json.remove("isCover");
                            }

                            // Every item is written back, including items whose flag did not
                            // change.
                            store.put(String.valueOf(((MediaItemDetails) faces.get(i)).mediaId), json);
                        }
                    } finally {
                        Trace.endSection();
                    }

                    return Unit.INSTANCE;
                }
                default: {
                    ObjectRef error = (ObjectRef) this.task;
                    Task finished = (Task) this.name;
                    OwnerTrackingLock lock = (OwnerTrackingLock) this.source;
                    HashSet remaining = (HashSet) this.items;
                    TaskContext context = (TaskContext) this.callback;
                    // Each failed task overwrites the error, so the last failure seen is the one
                    // reported.
                    if (finished.error != null) {
                        error.element = finished.error;
                    }
                    boolean emptied;
                    // Removal and the emptiness check happen together under the lock, so the
                    // emptiness seen is the state right after this task's own removal.
                    lock.lock();

                    try {
                        remaining.remove(finished);
                        emptied = remaining.isEmpty();
                    } finally {
                        lock.unlock();
                    }

                    // Read under the lock. Only the completion that empties the set completes or
                    // fails the context and recycles the lock and set.
                    if (emptied) {
                        Object value = error.element;
                        if (value == null) {
                            context.complete();
                        } else {
                            context.fail((Throwable) value);
                        }

                        OwnerTrackingLock sharedLock = Task.sharedLock;
                        // The lock and the set are handed back only after the context has been
                        // completed or failed.
                        TaskUtils.recycleLock(lock);
                        AtomicLong ids = CollectionTracking.arrayListIds;
                        ObjectPools.recycleSet(remaining);
                    }

                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // The throw is never reached as such, because sneakyThrow throws the original
            // throwable itself.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
