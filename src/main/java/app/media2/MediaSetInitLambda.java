/*
 * Two callbacks for MediaManagerImpl, chosen by type. Type 0 handles the result of reading cached
 * media-set state: it either logs why nothing is restored or schedules the restore on the
 * manager's handler. Any other type wires face updates into the manager once a FaceManager is
 * available. It posts work at once if faces are ready and otherwise waits on the readiness
 * property.
 */
package app.media2;

import android.os.Handler;
import android.util.Log;

import app.collection.LogConfig;
import app.collection.TaskUtils;
import app.core.BaseComponent;
import app.dispatch.GalleryActionRunnable;
import kotlin.Unit;
import app.property.PropertyKey;
import app.task.Task;
import app.protobuf.Preconditions;
import com.taltato.gallery.media.MediaManagerImpl;
import java.util.Map;

public final class MediaSetInitLambda implements kotlin.jvm.functions.Function1 {
    public final int type;
    public final MediaManagerImpl manager;

    public MediaSetInitLambda(MediaManagerImpl mediaManagerImpl, int i) {
        this.type = i;
        this.manager = mediaManagerImpl;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                Task task = (Task) obj;
                Preconditions.checkNotNullParameter(task, "task");
                // A null result and an empty map are logged separately at warning priority, and
                // neither restores anything.
                Map map = (Map) task.getResult();
                if (map == null) {
                    String str = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag(this.manager.getComponentName()), "onInitialize, no cached state of media set read");
                } else if (map.isEmpty()) {
                    String str2 = LogConfig.TAG;
                    Log.println(5, TaskUtils.galleryTag(this.manager.getComponentName()), "onInitialize, no cached media set");
                } else {
                    MediaEvents.constants.getClass();
                    // Cached state is applied only before the first media synchronization
                    // completes; after that the cache is only logged and not restored.
                    if (((Boolean) this.manager.getProperty(MediaSourceConstants.isFirstSynchronizationCompleted)).booleanValue()) {
                        String str3 = LogConfig.TAG;
                        Log.println(5, TaskUtils.galleryTag(this.manager.getComponentName()), "onInitialize, cached state of media sets read after first media synchronization completed");
                    } else {
                        String str4 = LogConfig.TAG;
                        String galleryTag = TaskUtils.galleryTag(this.manager.getComponentName());
                        StringBuilder sb = new StringBuilder("onInitialize, ");
                        sb.append(map.size());
                        sb.append(" cached state of media sets read");
                        String msg = sb.toString();
                        String concat = msg.toString();
                        if (concat == null) {
                            concat = "null";
                        }
                        Log.println(3, galleryTag, concat);
                        Handler handler = this.manager.handler;
                        MediaManagerImpl mediaManagerImpl = this.manager;
                        // postAtFrontOfQueue makes the restore run ahead of messages already
                        // pending on the manager's handler.
                        handler.postAtFrontOfQueue(new GalleryActionRunnable(14, mediaManagerImpl, map));
                    }
                }
                break;
            default:
                FaceManager faceManager = (FaceManager) obj;
                Preconditions.checkNotNullParameter(faceManager, "it");
                FaceManager.constants.getClass();
                PropertyKey propertyKey = FaceEvents.ARE_FACES_READY;
                BaseComponent component = (BaseComponent) faceManager;
                // If faces are already ready, the dispatch task is posted at once; otherwise
                // MediaChangeCallback2 is registered on the readiness property.
                if (((Boolean) component.getProperty(propertyKey)).booleanValue()) {
                    this.manager.handler.postAtFrontOfQueue(new MediaDispatchTask(this.manager, 2));
                } else {
                    component.observeProperty(propertyKey, new MediaChangeCallback2(this.manager, 2));
                }
                // Both face-group subscriptions are made in either case, so removal and update
                // events reach the manager even before faces are ready.
                component.subscribe(FaceEvents.FACE_GROUP_REMOVED, new MediaItemEventHandler(this.manager, 0));
                component.subscribe(FaceEvents.FACE_GROUP_UPDATED, new MediaItemEventHandler(this.manager, 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
