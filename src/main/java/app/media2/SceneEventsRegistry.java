/*
 * Exposes the scene event types singleton as a constant on this interface.
 */
package app.media2;

import app.core.ComponentContract;

public interface SceneEventsRegistry extends ComponentContract {
    public static final SceneEventTypes SCENE_EVENTS = SceneEventTypes.INSTANCE;
}
