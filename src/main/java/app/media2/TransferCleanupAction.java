/*
 * Cleanup callback run after a copy (type 0) or a move (any other type) of one media item into a
 * media set finishes. When the transfer did not succeed and isNewMediaSet is set, an empty set
 * with no pending media change is detached from the manager. A failed first transfer therefore
 * does not leave that empty set attached. The two types differ only in their log text.
 */
package app.media2;

import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import kotlin.Unit;
import app.task.Task;
import kotlin.jvm.internal.Ref.ObjectRef;
import app.protobuf.Preconditions;
import com.taltato.gallery.media.MediaManagerImpl;

public final class TransferCleanupAction implements kotlin.jvm.functions.Function1 {
    public final int type;
    public final boolean isNewMediaSet;
    /**
     * Read when invoke runs rather than at construction, so the set stored in it after this object
     * is built is the one checked.
     */
    public final ObjectRef mediaSetRef;
    public final MediaManagerImpl manager;
    public final MediaKey mediaKey;
    public final MediaSetKey mediaSetKey;

    public TransferCleanupAction(boolean z, ObjectRef deferred, MediaManagerImpl mediaManagerImpl, MediaKey mediaKey, MediaSetKey mediaSetKey, int i) {
        this.type = i;
        this.isNewMediaSet = z;
        this.mediaSetRef = deferred;
        this.manager = mediaManagerImpl;
        this.mediaKey = mediaKey;
        this.mediaSetKey = mediaSetKey;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String concat;
        Task task = (Task) obj;
        switch (this.type) {
            case 0:
                Preconditions.checkNotNullParameter(task, "it");
                // All four conditions must hold: a failed or cancelled task, isNewMediaSet, zero
                // media, and no pending media change. A set that gained media or still has a
                // change pending is kept.
                if (!task.isSucceeded() && this.isNewMediaSet && ((MediaSet2) this.mediaSetRef.element).getMediaCount() == 0 && !((Boolean) ((MediaSet2) this.mediaSetRef.element).getProperty(MediaSet2.hasPendingMediaChangeKey)).booleanValue()) {
                    String str = LogConfig.TAG;
                    String galleryTag = TaskUtils.galleryTag(this.manager.getComponentName());
                    StringBuilder sb = new StringBuilder("copyMediaToMediaSetAsync, copying media ");
                    sb.append(this.mediaKey);
                    sb.append(" to media set ");
                    sb.append(this.mediaSetKey);
                    sb.append(" was failed or cancelled, remove media set");
                    String msg = sb.toString();
                    concat = msg.toString();
                    if (concat == null) {
                        concat = "null";
                    }
                    Log.println(5, galleryTag, concat);
                    // Detaches the set, with true as the second argument, after logging at warning
                    // priority.
                    this.manager.detachFromMediaSet((MediaSet2) this.mediaSetRef.element, true);
                    break;
                }
                break;
            default:
                Preconditions.checkNotNullParameter(task, "it");
                // Same test as the copy branch; only the logged operation name differs.
                if (!task.isSucceeded() && this.isNewMediaSet && ((MediaSet2) this.mediaSetRef.element).getMediaCount() == 0 && !((Boolean) ((MediaSet2) this.mediaSetRef.element).getProperty(MediaSet2.hasPendingMediaChangeKey)).booleanValue()) {
                    String str2 = LogConfig.TAG;
                    String galleryTag2 = TaskUtils.galleryTag(this.manager.getComponentName());
                    StringBuilder sb2 = new StringBuilder("moveMediaToMediaSetAsync, moving media ");
                    sb2.append(this.mediaKey);
                    sb2.append(" to media set ");
                    sb2.append(this.mediaSetKey);
                    sb2.append(" was failed or cancelled, remove media set");
                    String msg2 = sb2.toString();
                    concat = msg2.toString();
                    if (concat == null) {
                        concat = "null";
                    }
                    Log.println(5, galleryTag2, concat);
                    this.manager.detachFromMediaSet((MediaSet2) this.mediaSetRef.element, true);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
