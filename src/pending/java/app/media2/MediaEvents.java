package app.media2;

import app.core.ComponentContract;

/**
 * Media event contract; Companion gives access to the shared event and property keys.
 */
public interface MediaEvents extends ComponentContract {
    public static final MediaSourceConstants Companion = MediaSourceConstants.INSTANCE;
}
