package app.logging;

import android.util.Log;

/**
 * A logger under one tag, as the ML Kit runtime logs: messages go to the Android log at the given
 * level when that level is loggable for the tag.
 */
public final class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    /**
     * The message is dropped, not buffered, when the tag is not loggable at this priority.
     */
    public final void log(int priority, String message) {
        if (Log.isLoggable(this.tag, priority)) {
            Log.println(priority, this.tag, message);
        }
    }
}
