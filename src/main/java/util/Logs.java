package util;

import app.collection.TaskUtils;

/**
 * Log tags of the screens: the gallery's tag for a component's log name, as the screens' log lines
 * print it.
 */
public final class Logs {

    private Logs() {
    }

    /** The gallery log tag for the component logging under {@code name}. */
    public static String getTag(String name) {
        return TaskUtils.galleryTag(name);
    }
}
