package app.protobuf;

import app.task.CancellationSource;
import app.task.CancellationToken;

public abstract class DefaultSettings {
    /**
     * Always returns the shared EMPTY token, never a fresh handle.
     */
    public static CancellationToken getDefaults() {
        return CancellationToken.EMPTY;
    }

    /**
     * The same shared default token as {@link #getDefaults()}: never cancelled.
     */
    public static CancellationSource cancellationToken() {
        return CancellationToken.NONE;
    }
}
