package app.entry.callbacks;

import app.list.ListChangeInfo;

/**
 * Carries a single result code as a list change.
 */
public final class ResultCodeHolder extends ListChangeInfo {
    public final int code;

    public ResultCodeHolder(int code) {
        this.code = code;
    }
}
