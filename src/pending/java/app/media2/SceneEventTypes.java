package app.media2;

import java.util.concurrent.atomic.AtomicLong;

import app.collection.FlagShifter;
import app.core.SharedInstances;
import app.event.AppPrefs;
import app.protobuf.Preconditions;
import app.property.ChainedPropertyRef;

/**
 * Holds the scene event types registered under SceneEventsRegistry.
 */
public final class SceneEventTypes {
    public static final SceneEventTypes INSTANCE = new SceneEventTypes();
    public static final long sceneCounter;
    public static final AppPrefs sceneAddedType;
    public static final AppPrefs sceneRemovedType;

    static {
        ChainedPropertyRef parent = SharedInstances.pool;
        Preconditions.checkParameter(parent, "parent");
        // Reads the pool counter once and keeps the value before the FlagShifter update is
        // applied.
        sceneCounter = new AtomicLong(((AtomicLong)parent.counter).get()).getAndUpdate(new FlagShifter());
        sceneAddedType = new AppPrefs(SceneEventsRegistry.class, "SceneWithMediaAdded");
        sceneRemovedType = new AppPrefs(SceneEventsRegistry.class, "SceneWithMediaRemoved");
    }
}
