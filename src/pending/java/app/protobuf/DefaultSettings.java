package app.protobuf;

import app.task.CancellationHandle;
import app.task.CancellationToken;

public abstract class DefaultSettings {
    /**
     * Always returns the shared EMPTY token, never a fresh handle.
     */
    public static CancellationHandle getDefaults() {
        return CancellationToken.EMPTY;
    }
}
