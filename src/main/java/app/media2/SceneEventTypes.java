/*
 * Creates, once when the class loads, a flag id taken from a chained ref on the shared pool, plus
 * two event types for scenes gaining and losing media, both keyed to SceneEventsRegistry.
 */
package app.media2;


import app.core.SharedInstances;
import app.event.AppPrefs;
import app.protobuf.Preconditions;
import app.property.ChainedPropertyRef;

public final class SceneEventTypes {
    public static final SceneEventTypes INSTANCE = new SceneEventTypes();
    public static final long sceneCounter;
    public static final AppPrefs sceneAddedType;
    public static final AppPrefs sceneRemovedType;

    static {
        ChainedPropertyRef parent = SharedInstances.pool;
        Preconditions.checkParameter(parent, "parent");
        // A chained ref takes the first flag bit after those the pool has handed out.
        sceneCounter = new ChainedPropertyRef(parent).nextId();
        // The two event types differ only in their names.
        sceneAddedType = new AppPrefs(SceneEventsRegistry.class, "SceneWithMediaAdded");
        sceneRemovedType = new AppPrefs(SceneEventsRegistry.class, "SceneWithMediaRemoved");
    }
}
